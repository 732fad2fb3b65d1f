/*
 * Single-method callback for back presses that returns a boolean to its caller.
 */
package com.bravavik.android.dialog.listener;

public interface BackPressListener {
    boolean onBackPressed();
}
