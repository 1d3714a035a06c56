/*
 * Reads string values from the app's private preferences file, opening the file once per instance
 * in the constructor.
 */
package com.velvirex.buyer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvirex.buyer.other.Contants;

/**
 * 读取应用的偏好设置。与 PreferenceUtils 用同一个文件（Contants.SHARED_PREFERENCES_NAME），
 * 所以 PushReceiver 用 PreferenceUtils 存下的 clientid 在这里能读到。
 */
public class SharedPreferencesUtil {

    private SharedPreferences preferences;

    public SharedPreferencesUtil(Context context) {
        // MODE_PRIVATE makes the file readable only by this app.
        preferences = context.getSharedPreferences(Contants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 没有保存过时返回 null
     */
    public String read(String key) {
        // A key that was stored with a non-string value makes getString throw ClassCastException
        // rather than return null.
        return preferences.getString(key, null);
    }
}
