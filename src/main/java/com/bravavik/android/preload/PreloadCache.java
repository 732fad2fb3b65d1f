package com.bravavik.android.preload;

import android.content.Context;

import java.io.File;

/** The folder of preloaded videos (see PreloadManager). */
public class PreloadCache {
    /** Deletes every preloaded video. */
    public static void clearAllCache(Context context) {
        File[] files = getCacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), "preload");
    }
}
