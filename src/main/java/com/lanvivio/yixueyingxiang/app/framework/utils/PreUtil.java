/*
 * Wraps one private SharedPreferences file for typed saving and loading of strings, numbers,
 * booleans and string lists, with lists stored as JSON text through Gson. Each call looks the file
 * up again through the application context, so SoftApplication must provide that context first.
 * Writes use apply(), so later loads see them at once while the write to disk happens in the
 * background.
 */
package com.lanvivio.yixueyingxiang.app.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;
import com.lanvivio.yixueyingxiang.app.framework.constants.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 偏好设置工具类: the app's SharedPreferences file Config.SP_NAME.
 */
public class PreUtil {

    private static SharedPreferences getPreferences() {
        return SoftApplication.getContextObject().getSharedPreferences(Config.SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static String loadString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void saveInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    /**
     * A key that holds a different type throws ClassCastException instead of giving the default.
     */
    public static int loadInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void saveLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static long loadLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void saveBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static boolean loadBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    /**
     * Stored as a JSON array; a null list is stored as an empty one.
     */
    public static void saveList(String key, List<String> list) {
        String json = new Gson().toJson(list == null ? new ArrayList<String>() : list);
        getPreferences().edit().putString(key, json).apply();
    }

    /**
     * An unknown key gives an empty list.
     */
    public static List<String> loadList(String key) {
        // A missing key yields null here, so nothing is parsed.
        String json = getPreferences().getString(key, null);
        List<String> list = null;
        if (json != null) {
            // The anonymous TypeToken subclass carries the generic type List<String> to Gson, so
            // stored ["a","b"] gives a list of "a" and "b". Stored "null" parses to null, which
            // the return turns into an empty list.
            list = new Gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        }
        return list == null ? new ArrayList<String>() : list;
    }
}
