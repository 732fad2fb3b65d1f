/*
 * Single-method callback for dismissal, taking no arguments and returning nothing.
 */
package com.bravavik.android.dialog.listener;

public interface DismissListener {
    void onDismiss();
}
