/*
 * Callback given the dialog, a View and the entered text; returns a boolean.
 */
package com.bravavik.android.dialog.listener;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface InputConfirmListener {
    boolean onInputConfirm(BaseDialog dialog, View v, String inputStr);
}
