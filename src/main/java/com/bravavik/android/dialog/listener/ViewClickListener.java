/*
 * Callback given a BaseDialog and the clicked View; returns a boolean.
 */
package com.bravavik.android.dialog.listener;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface ViewClickListener {
    boolean onViewClick(BaseDialog dialog, View v);
}
