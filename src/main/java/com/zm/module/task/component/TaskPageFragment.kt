/*
 * Builds the task page's view in code: a web view filling a frame, wired to bridge handlers and a
 * download interface before the page loads. Back presses step back through the web history first,
 * and the web view is destroyed together with the fragment's view.
 */
package com.zm.module.task.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.bravavik.android.h5download.H5DownloadBridge
import com.zm.common.BaseFragment
import com.zm.module.task.component.helper.WVJBWebViewHelper
import com.zm.module.task.component.view.ZmX5WebView
import com.zm.module.task.viewmodel.GameViewModel

/**
 * The task web page at [url], with the app's bridge handlers registered on its web view and the
 * H5 download bridge as its "H5DownloadBridge" JavaScript interface.
 */
@Route(path = "/module_task/page")
class TaskPageFragment : BaseFragment() {
    /**
     * Filled from the route arguments in BaseFragment.onCreate, which runs before onCreateView
     * loads it; stays empty when no url is passed.
     */
    @JvmField
    @Autowired
    var url: String = ""

    lateinit var webview: ZmX5WebView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(inflater.context)
        webview = ZmX5WebView(inflater.context)
        root.addView(webview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val viewModel = ViewModelProvider(this).get(GameViewModel::class.java)
        // The handlers and the JavaScript interface are set before loadUrl, so the page can reach
        // them from its first script.
        WVJBWebViewHelper.registerHandler(this, webview, root, viewModel)
        webview.addJavascriptInterface(H5DownloadBridge(requireActivity(), webview), "H5DownloadBridge")
        webview.loadUrl(url)
        return root
    }

    override fun onBackPressed(): Boolean {
        // Returning false lets the activity pop the screen or finish.
        if (!webview.canGoBack()) return false
        webview.goBack()
        return true
    }

    override fun onDestroyView() {
        webview.destroy()
        super.onDestroyView()
    }
}
