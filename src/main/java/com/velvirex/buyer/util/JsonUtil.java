/*
 * Parses a JSON array string into a List<String> with Gson; the anonymous TypeToken keeps the
 * String element type at runtime.
 */
package com.velvirex.buyer.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtil {

    /**
     * 将json字符串转换为List
     *
     * @param json
     * @return
     */
    public static List<String> getList(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }
}
