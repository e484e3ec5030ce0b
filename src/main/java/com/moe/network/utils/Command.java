package com.moe.network.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Command.
 */
public class Command
{
    @Expose
    private String id;

    @Expose
    private String action;

    @Expose
    private String method;

    @Expose
    private String thread;

    @Expose
    private Map<String, Object> params = new HashMap<String, Object>();

    /**
     * 构造函数.
     */
    public Command()
    {
    }

    /**
     * 构造函数.
     */
    public Command(String action)
    {
        this.action = action;
    }

    /**
     * Get the value of action.
     *
     * @return the value of action
     */
    public String getAction()
    {
        return action;
    }

    /**
     * Set the value of action.
     *
     * @param action new value of action
     */
    public void setAction(String action)
    {
        this.action = action;
    }

    /**
     * Get the value of method.
     *
     * @return the value of method
     */
    public String getMethod()
    {
        return method;
    }

    /**
     * Set the value of method.
     *
     * @param method new value of method
     */
    public void setMethod(String method)
    {
        this.method = method;
    }

    /**
     * Set the value of response.
     *
     * @param response new value of response
     */
    public void setResponse(String response)
    {
        this.params.put("response", response);
    }

    /**
     * Get the response.
     *
     * @return the value of response
     */
    public String getResponse()
    {
        return this.getStringParam("response");
    }

    /**
     * Whether the param exists.
     *
     * @param key  key
     */
    public boolean hasParam(String key)
    {
        if(this.params.containsKey(key)){
            return true;
        }
        return false;
    }


    /**
     * 设置参数.
     *
     * @param key   键.
     * @param value 值.
     * @return Command
     */
    public Command setParam(String key, Object value)
    {


        params.put(key, value);
        return this;
    }

    /**
     * param.
     * @param key  key
     * @return the value cast to T, or null
     */
    @SuppressWarnings("unchecked")
    public <T> T getParam(String key, Class<T> type)
    {
        Object result = params.get(key);
        if (result == null)
        {
            return null;
        } else
        {
            return (T) result;
        }
    }

    /**
     * 返回整型.
     *
     * @param key 键值
     * @return int
     */
    public int getIntParam(String key)
    {
        return MapUtils.getIntValue(params, key);
    }

    /**
     * 返回字符串.
     *
     * @param key 键值
     * @return String
     */
    public String getStringParam(String key)
    {
        return MapUtils.getString(params, key);
    }

    /**
     * 返回布尔值.
     *
     * @param key 键值
     * @return boolean
     */
    public boolean getBooleanParam(String key)
    {
        return MapUtils.getBooleanValue(params, key);
    }

    /**
     * 返回长整形.
     *
     * @param key 键值
     * @return long
     */
    public long getLongParam(String key)
    {
        return MapUtils.getLongValue(params, key);
    }

    /**
     * 返回浮点型.
     *
     * @param key 键值
     * @return double
     */
    public double getDoubleParam(String key)
    {
        return MapUtils.getDoubleValue(params, key);
    }

    /**
     * getter id.
     *
     * @return the id
     */
    public String getId()
    {
        return id;
    }

    /**
     * setter id.
     *
     * @param id the id to set
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Get the thread.
     *
     * @return thread thread
     */
    public String getThread()
    {
        return StringUtils.isEmpty(this.thread) ? "" : this.thread;
    }

    /**
     * Set the thread.
     *
     * @param thread thread
     */
    public Command setThread(String thread)
    {
        this.thread = thread;
        return this;
    }

    public Map<String, Object> getParams()
    {
        return params;
    }

    public void setParams(Map<String, ?> params)
    {
    	this.params.clear();
    	for(String key : params.keySet()){
    		this.params.put(key, params.get(key));
    	}
    }

    @Override
    public String toString()
    {
        return "Command{" +
                "id='" + id + '\'' +
                ", action='" + action + '\'' +
                ", method='" + method + '\'' +
                ", thread='" + thread + '\'' +
                ", params=" + params +
                '}';
    }
    
    @Override
    public int hashCode(){
    	return Math.abs(StringUtils.isEmpty(this.thread) ? super.hashCode() :NumberUtils.isNumber(this.thread) ? NumberUtils.toInt(this.thread, this.thread.hashCode()) : this.thread.hashCode());
    }
    
    public String toJSON(){
        GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonBuilder.create();
        return gson.toJson(this);
    }
    
    public static Command parse(String json){
        GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonBuilder.create();
        return gson.fromJson(json, Command.class);
    }

    public Command generateId() {
        if (StringUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
        }
        return this;
    }
}
