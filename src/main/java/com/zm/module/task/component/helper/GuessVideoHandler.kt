/*
 * Bridge handler that plays the "in_jingcai_video2" ad inside the given root view and calls the
 * page's guessAdCallback when the viewer earns the reward. The direct reply only reports whether
 * showing started: "1" after showAd returns, "0" if anything throws, and none when the ad is
 * unavailable.
 */
package com.zm.module.task.component.helper

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.gl.lib_ad.AdManager
import com.zm.common.utils.ToastUtils
import wendu.webviewjavascriptbridge.WVJBWebView

class GuessVideoHandler(
    private val fragment: Fragment,
    private val root_view: ViewGroup,
    private val webview: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            // When the ad is not available, nothing is shown and no reply is sent.
            if (!AdManager.isAdAvailable("in_jingcai_video2")) {
                return
            }
            ToastUtils.toast("正在加载视频")
            AdManager.showAd(
                fragment,
                "in_jingcai_video2",
                root_view,
                object : AdManager.AdListener() {
                    override fun onReward() {
                        super.onReward()
                        webview.callHandler("guessAdCallback")
                    }
                })
            // This reply is sent before any reward, so "1" does not mean the video was watched.
            callback.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
