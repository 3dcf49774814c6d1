/*
 * Wraps the private preferences file named by NAME. Each getInstance call builds a new wrapper
 * over that same file, so separate instances see the same data.
 */
package com.alderia.finance.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings and longs in the app's one preferences file.
 */
public class SharedPreferencesUtil {
    private static final String NAME = "finance";
    private final SharedPreferences sp;

    private SharedPreferencesUtil(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtil getInstance(Context context) {
        return new SharedPreferencesUtil(context);
    }

    public void saveString(String key, String value) {
        // Writes go through commit, which writes to disk before returning, so a value is stored
        // when the method ends.
        sp.edit().putString(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void saveLong(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    /**
     * Removes every key, the saved phone and password hash too; DataCleanManager calls this once
     * the logininfo file is gone.
     */
    public void clear() {
        sp.edit().clear().commit();
    }
}
