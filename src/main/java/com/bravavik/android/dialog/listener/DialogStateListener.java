/*
 * Callback with three methods, each given the BaseDialog concerned, for show, cancel and dismiss
 * events.
 */
package com.bravavik.android.dialog.listener;

import com.kongzue.dialog.util.BaseDialog;

public interface DialogStateListener {
    void onShow (BaseDialog baseDialog);
    void onCancel (BaseDialog baseDialog);
    void onDialogDismiss(BaseDialog baseDialog);
}
