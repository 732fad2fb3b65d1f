/*
 * Single-method callback, invoked on a click, with no arguments and no result.
 */
package com.bravavik.android.dialog.listener;

public interface ClickListener {
    void onClick();
}
