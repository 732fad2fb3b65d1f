package com.zm.common;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Host of the router's fragment screens. {@link #context} and {@link #activity} hold the top
 * activity of the app (kept by {@link BaseApplication}).
 */
public class BaseActivity extends AppCompatActivity {
    public static Context context;
    public static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    /** The top screen may take the back press first; otherwise it pops the screen or finishes. */
    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (top instanceof BaseFragment && ((BaseFragment) top).onBackPressed()) return;
        super.onBackPressed();
    }
}
