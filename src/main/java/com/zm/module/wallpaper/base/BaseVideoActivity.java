/*
 * Gives video screens one player lifecycle. Subclasses supply the layout, may supply a title, and
 * assign mVideoView, for example in initView, which onCreate calls after setting the content view.
 * The base then pauses, resumes and releases that player with the screen and offers it Back first.
 * Every hook checks mVideoView for null, so a screen without a player behaves as a plain activity.
 */
package com.zm.module.wallpaper.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * A screen that plays video in mVideoView: it shows getLayoutResId with the title getTitleResId,
 * runs initView, and pauses, resumes and releases the player with the screen. Back leaves full
 * screen first.
 */
public abstract class BaseVideoActivity<T extends VideoView> extends AppCompatActivity {
    /**
     * Null until a subclass assigns it; each hook below skips the player while it is null.
     */
    protected T mVideoView;

    public abstract int getLayoutResId();

    /**
     * 0 means no title, and onCreate then leaves the activity title unchanged.
     */
    public int getTitleResId() {
        return 0;
    }

    public void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        if (getTitleResId() != 0) {
            setTitle(getTitleResId());
        }
        // Runs after setContentView so that views from the layout can already be found.
        initView();
    }

    /** Lays the screen out under a transparent status bar. */
    protected void setStatusBarTransparent() {
        Window window = getWindow();
        // Before Lollipop nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag has to be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set for
            // setStatusBarColor to take effect. The layout flags let content extend beneath the
            // bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) {
            mVideoView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.release();
        }
    }

    @Override
    public void onBackPressed() {
        // The player handles Back first; if it consumes it, for example to leave full screen, the
        // activity stays open.
        if (mVideoView == null || !mVideoView.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
