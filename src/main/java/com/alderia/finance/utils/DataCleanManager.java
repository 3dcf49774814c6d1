package com.alderia.finance.utils;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache folders. Files and preferences stay.
 */
public class DataCleanManager {

    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /** The internal and the external cache folders. */
    public static void cleanApplicationData(Context context) {
        cleanInternalCache(context);
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            deleteContents(f);
            f.delete();
        }
    }
}
