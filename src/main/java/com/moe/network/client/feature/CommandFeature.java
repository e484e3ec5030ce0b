package com.moe.network.client.feature;

import com.moe.network.utils.Command;

public class CommandFeature
{

    /*
     * request地址
     */
    private String packID;

    /*
     * request
     */
    private Command request;

    /*
     * response
     */
    private volatile Command response;

    /*
     * 超时
     */
    private long start = System.currentTimeMillis();

    /**
     * 构造方法.
     *
     * @param c
     *            请求
     */
    public CommandFeature(Command c)
    {
        this.packID = c.getStringParam("packID");
        this.request = c;
    }

    public boolean hasResponse()
    {
        return this.response != null;
    }

    /**
     * @return the packID
     */
    public String getPackID()
    {
        return packID;
    }

    /**
     * @param packID the packID to set
     */
    public void setPackID(String packID)
    {
        this.packID = packID;
    }

    /**
     * @return the request
     */
    public Command getRequest()
    {
        return request;
    }

    /**
     * @param request the request to set
     */
    public void setRequest(Command request)
    {
        this.request = request;
    }

    /**
     * @return the response
     */
    public Command getResponse()
    {
        return response;
    }

    /**
     * @param response the response to set
     */
    public void setResponse(Command response)
    {
        this.response = response;
    }

    /**
     * 等待响应,超时返回false
     */
    public boolean join(long timeout)
    {
        while (!this.hasResponse())
        {
            if (System.currentTimeMillis() - start > timeout)
            {
                return false;
            }
            try
            {
                Thread.sleep(50);
            } catch (InterruptedException ex)
            {
            }
        }
        return true;
    }
}
