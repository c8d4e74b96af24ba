/*
 * Reads and writes typed values in one private SharedPreferences file named userSetting, with one
 * static helper per operation. put picks the setter from the value's runtime class and get picks
 * the getter from the default's runtime class. A value must therefore be read back with a default
 * of the same type it was stored with. Writes use apply, which updates memory at once and saves to
 * disk in the background.
 */
package com.almetor.tuodian.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences相关工具类
 */
public class SPUtils {
    public static final String FILE_NAME = "userSetting";

    /**
     * Put Object into SharedPreferences
     *
     * @param context
     * @param key
     * @param object
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // String, Integer, Boolean, Float and Long are stored natively; anything else, such as a
        // Double, is stored as its toString() text and can be read back only with a String
        // default.
        if (object instanceof String)
            editor.putString(key, (String) object);
        else if (object instanceof Integer)
            editor.putInt(key, (Integer) object);
        else if (object instanceof Boolean)
            editor.putBoolean(key, (Boolean) object);
        else if (object instanceof Float)
            editor.putFloat(key, (Float) object);
        else if (object instanceof Long)
            editor.putLong(key, (Long) object);
        else
            editor.putString(key, object.toString());
        editor.apply();
    }

    /**
     * Get Object from SharedPreferences
     *
     * @param context
     * @param key
     * @param defaultObject Default Val
     * @return
     */
    public static Object get(Context context, String key, Object defaultObject) {
        // SharedPreferences throws ClassCastException when the stored value's type differs from
        // the default's, for example an Integer read with a Long default.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        Object object;
        // Any other default class, or a null default, yields null without reading the file.
        if (defaultObject instanceof String)
            object = sp.getString(key, (String) defaultObject);
        else if (defaultObject instanceof Integer)
            object = sp.getInt(key, (Integer) defaultObject);
        else if (defaultObject instanceof Boolean)
            object = sp.getBoolean(key, (Boolean) defaultObject);
        else if (defaultObject instanceof Float)
            object = sp.getFloat(key, (Float) defaultObject);
        else if (defaultObject instanceof Long)
            object = sp.getLong(key, (Long) defaultObject);
        else
            object = null;
        return object;
    }

    /**
     * 移除某个key对应的值
     *
     * @param context
     * @param key
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removal, like clear below, is written asynchronously with apply.
        editor.remove(key);
        editor.apply();
    }

    /**
     * 清空所有缓存数据
     *
     * @param context
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Check if the key exists
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // True for a stored value of any type.
        return sp.contains(key);
    }


    /**
     * 返回所有键值对
     *
     * @param context
     * @return
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getAll();
    }
}
