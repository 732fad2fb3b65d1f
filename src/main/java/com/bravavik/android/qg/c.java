package com.bravavik.android.qg;

import android.content.Context;

import java.io.File;

/** The folder of preloaded videos (see a_2). */
public class c {
    /** Deletes every preloaded video. */
    public static void a(Context context) {
        File[] files = b(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static File b(Context context) {
        return new File(context.getCacheDir(), "preload");
    }
}
