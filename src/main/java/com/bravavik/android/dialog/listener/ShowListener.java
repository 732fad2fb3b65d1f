/*
 * Callback handed a BaseDialog through onDialogReady; returns nothing.
 */
package com.bravavik.android.dialog.listener;

import com.kongzue.dialog.util.BaseDialog;

public interface ShowListener {
    void onDialogReady(BaseDialog dialog);
}
