package com.zm.module.task.component.helper

import androidx.appcompat.app.AppCompatActivity
import com.bravavik.android.rl.a_2
import component.AccessibilityDialog

/**
 * Confirm button listener for the accessibility dialog.
 */
class AccessibilityConfirmListener(
    private val activity: AppCompatActivity
) : AccessibilityDialog.b {
    override fun onConfirm() {
        // 去开启辅助服务
        a_2.a.b(activity)
    }
}
