/*
 * Writes log lines under one fixed tag, only while LOG_LEVEL equals LogLevel.FULL; any other level
 * silences every method. The json method pretty-prints JSON objects and arrays and otherwise logs
 * the text as it came.
 */
package com.velvirex.buyer.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日志工具，发布前把 LOG_LEVEL 设为 LogLevel.NONE 即可屏蔽所有日志
 */
public class Logger {

    private static final String TAG = "VelvirexBuyer";

    /**
     * Public and mutable, so any code can switch logging on or off at run time.
     */
    public static LogLevel LOG_LEVEL = LogLevel.FULL;

    public static void i(String msg) {
        if (LOG_LEVEL == LogLevel.FULL) {
            // String.valueOf turns a null message into "null", so Log never receives null.
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (LOG_LEVEL == LogLevel.FULL) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    /**
     * 格式化输出 json，不是 json 时原样输出
     */
    public static void json(String json) {
        if (LOG_LEVEL != LogLevel.FULL) {
            return;
        }
        String message = String.valueOf(json);
        try {
            // Trimming lets text with leading whitespace still be recognised as an object or
            // array.
            String text = message.trim();
            if (text.startsWith("{")) {
                // Indents by 4 spaces, so "[1,2]" is logged over several lines. If parsing fails,
                // as with "{bad", message keeps the original untrimmed text.
                message = new JSONObject(text).toString(4);
            } else if (text.startsWith("[")) {
                message = new JSONArray(text).toString(4);
            }
        } catch (Exception e) {
            // 不是合法 json，原样输出
        }
        Log.i(TAG, message);
    }
}
