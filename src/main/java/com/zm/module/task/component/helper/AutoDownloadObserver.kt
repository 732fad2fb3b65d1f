/*
 * Watches a lifecycle and, on resume, calls the page's openAutoDownloadSuccess bridge handler on
 * the handler's web view, passing the task id. It only gets events after it has been added to a
 * lifecycle.
 */
package com.zm.module.task.component.helper

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.bravavik.android.util.AccessibilityUtils
import utils.download.install.AutoInstallService
import wendu.webviewjavascriptbridge.WVJBWebView

class AutoDownloadObserver(
    private val activity: AppCompatActivity,
    private val taskId: String,
    private val handler: AutoDownloadHandler,
    private val data: Any?,
    private val callback: WVJBWebView.WVJBResponseCallback<Any>
) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(owner: LifecycleOwner?) {
        // This check runs on every resume. While AutoInstallService stays enabled, the page is
        // called again each time the screen comes back. An empty task id sends nothing.
        if (AccessibilityUtils.isServiceEnabled(AutoInstallService::class.java, activity)) {
            if (!TextUtils.isEmpty(taskId)) {
                handler.webview.callHandler(
                    "openAutoDownloadSuccess",
                    taskId
                )
            }
        }
    }
}
