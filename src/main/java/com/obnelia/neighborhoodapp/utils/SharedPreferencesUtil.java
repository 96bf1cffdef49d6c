/*
 * Typed read and write helpers over one private preferences file named "config". Every call
 * reopens the file through getPrefs, and each save commits synchronously, so a value is on disk
 * when the call returns and a read straight after it sees that value.
 */
package com.obnelia.neighborhoodapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置的读写, 全部保存在同一个 SharedPreferences 文件中
 */
public class SharedPreferencesUtil {
    public static final String PREFS_NAME = "config";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveStringData(Context context, String key, String value) {
        // commit() writes before returning, unlike apply(), which makes it safe to read back
        // immediately from another helper.
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static String getStringData(Context context, String key, String defValue) {
        // getString returns defValue when the key is absent; a key stored under a different type
        // makes the platform throw ClassCastException.
        return getPrefs(context).getString(key, defValue);
    }

    public static void saveIntData(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static int getIntData(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static void saveBoolData(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolData(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }
}
