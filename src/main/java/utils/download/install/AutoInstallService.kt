package utils.download.install

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Accessibility service that goes through the system installer for the user: on each change of the
 * installer's window it taps the first enabled button among [BUTTONS].
 */
class AutoInstallService : AccessibilityService() {
    companion object {
        val BUTTONS = listOf("继续安装", "安装", "下一步", "确定", "完成")
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        val root = rootInActiveWindow ?: return
        for (word in BUTTONS) {
            val button = root.findAccessibilityNodeInfosByText(word)
                .firstOrNull { it.text?.toString() == word && it.isEnabled && it.isClickable } ?: continue
            button.performAction(AccessibilityNodeInfo.ACTION_CLICK)
            return
        }
    }

    override fun onInterrupt() {}
}
