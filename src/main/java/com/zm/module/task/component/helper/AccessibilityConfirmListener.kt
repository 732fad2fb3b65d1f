/*
 * Handles the confirm action of the accessibility dialog by opening the system accessibility
 * settings from the activity it was given.
 */
package com.zm.module.task.component.helper

import androidx.appcompat.app.AppCompatActivity
import com.bravavik.android.util.AccessibilityUtils
import component.AccessibilityDialog

class AccessibilityConfirmListener(
    private val activity: AppCompatActivity
) : AccessibilityDialog.OnConfirmListener {
    override fun onConfirm() {
        // 去开启辅助服务
        AccessibilityUtils.openSettings(activity)
    }
}
