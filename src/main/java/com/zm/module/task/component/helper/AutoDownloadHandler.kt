package com.zm.module.task.component.helper

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.bravavik.android.util.AccessibilityUtils
import com.zm.module.task.component.view.ZmX5WebView
import component.AccessibilityDialog
import utils.download.install.AutoInstallService
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Bridge handler for the page's auto-download task (data: the task id). With the auto-install
 * service on, the page hears "openAutoDownloadSuccess" at once; otherwise the user is asked to turn
 * it on, and an observer on the page's lifecycle tells the page on each return once it is on.
 */
class AutoDownloadHandler(
    private val fragment: Fragment,
    val webview: ZmX5WebView
) : WVJBWebView.WVJBHandler<Any, Any>, ZmX5WebView.WVJBHandler<Any, Any> {
    private var observer: LifecycleObserver? = null

    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        val activity = fragment.activity as? AppCompatActivity ?: return
        if (!start(activity, data)) {
            watch(AutoDownloadObserver(activity, data.toString(), this, data, callback))
            AccessibilityDialog(AccessibilityConfirmCallback(activity)).show(fragment.childFragmentManager, "accessibility")
        }
    }

    override fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>?) {
        val activity = fragment.activity as? AppCompatActivity ?: return
        if (!start(activity, data)) {
            watch(AutoDownloadResumeObserver(activity, data.toString(), this, data, callback))
            AccessibilityDialog(AccessibilityConfirmListener(activity)).show(fragment.childFragmentManager, "accessibility")
        }
    }

    /** True when the service is on already; the page is told so. */
    private fun start(activity: AppCompatActivity, data: Any?): Boolean {
        if (!AccessibilityUtils.isServiceEnabled(AutoInstallService::class.java, activity)) return false
        webview.callHandler("openAutoDownloadSuccess", data.toString())
        return true
    }

    private fun watch(next: LifecycleObserver) {
        observer?.let { fragment.lifecycle.removeObserver(it) }
        observer = next
        fragment.lifecycle.addObserver(next)
    }
}
