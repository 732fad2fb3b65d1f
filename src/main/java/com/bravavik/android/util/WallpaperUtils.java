package com.bravavik.android.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Lock-screen wallpaper. */
public class WallpaperUtils {
    /** Sets the picture file at path as the lock-screen wallpaper (the whole wallpaper before API 24). */
    public static void setLockScreenWallpaper(Context context, String path) {
        try (InputStream in = new FileInputStream(path)) {
            WallpaperManager manager = WallpaperManager.getInstance(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                manager.setStream(in, null, true, WallpaperManager.FLAG_LOCK);
            } else {
                manager.setStream(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
