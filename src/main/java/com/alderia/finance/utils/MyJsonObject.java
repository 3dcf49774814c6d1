package com.alderia.finance.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Builds beans from the "response" of a reply: each int, long, double or String field takes the
 * value of the JSON key with its name.
 */
public class MyJsonObject {

    /** Null when the reply has no "response" object. */
    public static <T> T toJavaObject(JSONObject jo, Class<T> cls) {
        JSONObject o = jo == null ? null : jo.optJSONObject(HttpUtil.RESPONSE);
        return o == null ? null : fill(o, cls);
    }

    /** Empty when the reply has no "response" array. */
    public static <T> ArrayList<T> toJavaList(JSONObject jo, Class<T> cls) {
        ArrayList<T> list = new ArrayList<T>();
        JSONArray ja = jo == null ? null : jo.optJSONArray(HttpUtil.RESPONSE);
        for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject o = ja.optJSONObject(i);
            if (o != null) {
                list.add(fill(o, cls));
            }
        }
        return list;
    }

    private static <T> T fill(JSONObject o, Class<T> cls) {
        try {
            T t = cls.newInstance();
            for (Field f : cls.getDeclaredFields()) {
                String k = f.getName();
                if (Modifier.isStatic(f.getModifiers()) || o.isNull(k)) {
                    continue;
                }
                f.setAccessible(true);
                Class<?> type = f.getType();
                if (type == int.class) {
                    f.setInt(t, o.optInt(k));
                } else if (type == long.class) {
                    f.setLong(t, o.optLong(k));
                } else if (type == double.class) {
                    f.setDouble(t, o.optDouble(k));
                } else if (type == String.class) {
                    f.set(t, o.optString(k));
                }
            }
            return t;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
