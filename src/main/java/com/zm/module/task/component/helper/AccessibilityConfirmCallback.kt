package com.zm.module.task.component.helper

import androidx.appcompat.app.AppCompatActivity
import com.bravavik.android.rl.a_2
import component.AccessibilityDialog

/**
 * Passes the activity given at construction to a_2.a.b when the dialog is confirmed.
 */
class AccessibilityConfirmCallback(
    private val activity: AppCompatActivity
) : AccessibilityDialog.b {

    override fun onConfirm() {
        a_2.a.b(activity)
    }
}
