package com.zm.module.task.component.helper

import androidx.appcompat.app.AppCompatActivity
import com.bravavik.android.util.AccessibilityUtils
import component.AccessibilityDialog

/**
 * Passes the activity given at construction to AccessibilityUtils.openSettings when the dialog is confirmed.
 */
class AccessibilityConfirmCallback(
    private val activity: AppCompatActivity
) : AccessibilityDialog.OnConfirmListener {

    override fun onConfirm() {
        AccessibilityUtils.openSettings(activity)
    }
}
