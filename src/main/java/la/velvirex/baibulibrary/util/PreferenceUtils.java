/*
 * Typed getters and setters over one private SharedPreferences file. Each call looks the file up
 * again by name. Each setter opens its own editor and writes with commit(), which stores to disk
 * synchronously on the calling thread before returning.
 */
package la.velvirex.baibulibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置读写。
 * 所有值都存在同一个文件里（与 Contants.SHARED_PREFERENCES_NAME 相同），
 * 以便其他直接读该文件的工具类读到同样的值。
 */
public class PreferenceUtils {

    /** 与 com.velvirex.buyer.other.Contants.SHARED_PREFERENCES_NAME 保持一致 */
    public static final String PREFERENCE_NAME = "velvirex_data";

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getPrefString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * A null value removes the key, so later reads return their default.
     */
    public static void setPrefString(Context context, String key, String value) {
        // The boolean result of commit is not passed back to the caller.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static int getPrefInt(Context context, String key, int defaultValue) {
        // SharedPreferences getters throw ClassCastException when the key holds a value of another
        // type, for example a string read with getPrefInt.
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void setPrefInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static long getPrefLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    /**
     * Writes the long that getPrefLong reads.
     */
    public static void setSettingLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }
}
