package com.moe.network.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class JsonUtils {

    private static final Gson gson = new Gson();

    /**
     * 对象转 json, null 字段不输出.
     */
    public static String toJSON(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * json 对象转 Map, 数字统一为 Double.
     */
    public static Map<String, Object> toMap(String json) {
        return gson.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
