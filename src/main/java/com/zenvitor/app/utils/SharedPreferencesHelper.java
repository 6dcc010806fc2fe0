/*
 * Reads and writes typed values in one private SharedPreferences file named zenvitor, reached
 * through the application context, so GeneralApplication must have been created first.
 * getSharedPreference picks its getter from the runtime type of the default, and put picks its
 * setter from the type of the value. A key should therefore be read with the same type it was
 * written with.
 */
package com.zenvitor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenvitor.app.GeneralApplication;

/**
 * The app's one preferences file. Values keep their type; a JSONObject is stored as its JSON text.
 */
public class SharedPreferencesHelper {
    private static final String FILE_NAME = "zenvitor";

    private static SharedPreferences preferences() {
        return GeneralApplication.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value in the type of defaultValue, or defaultValue when nothing is stored.
     */
    public static Object getSharedPreference(String key, Object defaultValue) {
        SharedPreferences sp = preferences();
        // The checks run in order; a String default, or a null one, falls through to getString at
        // the end.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof JSONObject) {
            String json = sp.getString(key, null);
            // A JSONObject key holds text: when nothing is stored, the default comes back as
            // given, otherwise a new object parsed from the stored JSON.
            return json == null ? defaultValue : JSON.parseObject(json);
        }
        return sp.getString(key, (String) defaultValue);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof JSONObject) {
            editor.putString(key, ((JSONObject) value).toJSONString());
        } else {
            // Any other type is cast to String, so a Double, for instance, throws
            // ClassCastException here.
            editor.putString(key, (String) value);
        }
        // apply returns at once and writes to disk in the background; a read made straight after
        // already sees the new value in memory.
        editor.apply();
    }
}
