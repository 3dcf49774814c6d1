package com.alderia.finance.utils;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache folders, and after a logout the saved preferences. Other files stay.
 */
public class DataCleanManager {

    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * The internal and the external cache folders; once the login file is gone (logout), also the
     * preferences, so that the next account sees none of the last one's. The web pages, which call
     * this too while logged in, keep the saved login.
     */
    public static void cleanApplicationData(Context context) {
        cleanInternalCache(context);
        deleteContents(context.getExternalCacheDir());
        if (!context.getFileStreamPath("logininfo").exists()) {
            SharedPreferencesUtil.getInstance(context).clear();
        }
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
