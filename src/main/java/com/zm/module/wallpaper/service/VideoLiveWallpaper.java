/*
 * Plays a looping video as the live wallpaper, one player per engine, and lets the app change its
 * sound while it runs. The static helpers run in the app: one opens the system's live-wallpaper
 * screen with a given service class preselected, and the other broadcasts the action "<class
 * name>.VOICE" within this package. Each engine listens for that same action name, built from the
 * service's runtime class, so a subclass's helpers reach only that subclass's engines. The player
 * is built when a surface appears, started or paused as visibility changes, and released when the
 * surface or engine goes away.
 */
package com.zm.module.wallpaper.service;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.bravavik.android.util.SpUtils;

import java.io.IOException;

/**
 * Live wallpaper that loops the video file stored under "path", with sound when "voice" is true.
 * setToWallPaper opens the system's live-wallpaper screen on this service (an activity gets the
 * answer as request 777); enableVoice and muteVoice reach a running wallpaper too.
 */
public class VideoLiveWallpaper extends WallpaperService {
    /**
     * Used only when the caller is an Activity; the system's answer then reaches that activity's
     * onActivityResult with this code.
     */
    public static final int REQUEST_CODE = 777;

    public static void setToWallPaper(Context context) {
        setToWallPaper(context, VideoLiveWallpaper.class);
    }

    public static void enableVoice(Context context) {
        sendVoice(context, VideoLiveWallpaper.class, true);
    }

    public static void muteVoice(Context context) {
        sendVoice(context, VideoLiveWallpaper.class, false);
    }

    /**
     * Package-private so the subclass's static helpers can pass their own class; the component is
     * the service the system screen will offer to set.
     */
    static void setToWallPaper(Context context, Class<? extends VideoLiveWallpaper> service) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, service));
        // Only an Activity can receive a result; any other context needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    static void sendVoice(Context context, Class<? extends VideoLiveWallpaper> service, boolean voice) {
        // The action must match the filter built in the engine's onCreate; setPackage limits
        // delivery to this app.
        context.sendBroadcast(new Intent(service.getName() + ".VOICE").setPackage(context.getPackageName()).putExtra("voice", voice));
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    private class VideoEngine extends Engine {
        private MediaPlayer player;
        private final BroadcastReceiver voiceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the "voice" extra mutes the video.
                setVoice(intent.getBooleanExtra("voice", false));
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // On Android 13 and later the receiver is not exported, so other apps' broadcasts do
            // not reach it.
            IntentFilter filter = new IntentFilter(VideoLiveWallpaper.this.getClass().getName() + ".VOICE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(voiceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(voiceReceiver, filter);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // A surface can be created again for the same engine, so any earlier player is
            // released first.
            releasePlayer();
            player = new MediaPlayer();
            try {
                player.setSurface(holder.getSurface());
                // The path and voice flag are read each time a surface is created, so a newly
                // saved video plays from the next surface on.
                player.setDataSource(SpUtils.getInstance().getString("path", ""));
                player.setLooping(true);
                // Runs after player is assigned, so the saved volume applies to this player.
                setVoice(SpUtils.getInstance().getBoolean("voice", false));
                player.prepare();
                // The engine may be hidden when its surface appears; onVisibilityChanged starts
                // the player later.
                if (isVisible()) {
                    player.start();
                }
            } catch (IOException | RuntimeException e) {
                // Any failure leaves player null, so the visibility and voice calls skip it.
                e.printStackTrace();
                releasePlayer();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (player == null) {
                return;
            }
            if (visible) {
                player.start();
            } else {
                player.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            releasePlayer();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Pairs with the registration in onCreate.
            unregisterReceiver(voiceReceiver);
            releasePlayer();
        }

        private void setVoice(boolean voice) {
            if (player != null) {
                float volume = voice ? 1f : 0f;
                player.setVolume(volume, volume);
            }
        }

        private void releasePlayer() {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }
}
