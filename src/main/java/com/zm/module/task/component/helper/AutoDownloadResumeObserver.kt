/*
 * Lifecycle observer that, each time its owner resumes, checks whether the auto-install
 * accessibility service is enabled and a task id is set. If both hold, it tells the web page
 * through the handler's webview.
 */
package com.zm.module.task.component.helper

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.bravavik.android.util.AccessibilityUtils
import com.zm.module.task.component.view.ZmX5WebView
import utils.download.install.AutoInstallService

class AutoDownloadResumeObserver(
    private val activity: AppCompatActivity,
    private val taskId: String,
    private val handler: AutoDownloadHandler,
    private val data: Any?,
    private val callback: ZmX5WebView.WVJBResponseCallback<*>?
) : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(owner: LifecycleOwner?) {
        // 辅助服务已开启且有任务 id 时通知 H5
        if (AccessibilityUtils.isServiceEnabled(
                AutoInstallService::class.java, activity
            ) && !TextUtils.isEmpty(taskId)
        ) {
            // The handler name is a string that must match the page's JavaScript. The notice is
            // sent again on every resume while the conditions hold, so the page may get it more
            // than once.
            handler.webview.callHandler("openAutoDownloadSuccess", taskId)
        }
    }
}
