package com.zm.module.wallpaper.service;

import android.content.Context;

/**
 * The same live wallpaper under a second service name: setting the other name each time makes the
 * system take a newly chosen video as a change of wallpaper.
 */
public class VideoLiveWallpaper2 extends VideoLiveWallpaper {
    public static void setToWallPaper(Context context) {
        setToWallPaper(context, VideoLiveWallpaper2.class);
    }

    public static void enableVoice(Context context) {
        sendVoice(context, VideoLiveWallpaper2.class, true);
    }

    public static void muteVoice(Context context) {
        sendVoice(context, VideoLiveWallpaper2.class, false);
    }
}
