/*
 * Web bridge handler that plays the rewarded video ad for one fixed slot. It checks that the slot
 * is available, shows a loading toast and starts the ad in the fragment over rootView. When the
 * reward is earned, it calls the page's guessAdCallback handler.
 */
package com.zm.module.task.component.helper

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.gl.lib_ad.AdManager
import com.zm.common.utils.ToastUtils
import com.zm.module.task.component.view.ZmX5WebView

class GuessVideoAdHandler<T, R>(
    var fragment: Fragment,
    var rootView: ViewGroup?,
    var webview: ZmX5WebView
) : ZmX5WebView.WVJBHandler<Any, Any> {
    override
    fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>?) {
        try {
            var adManager = AdManager
            // When the ad is not available the call returns without showing anything or answering
            // the callback.
            if (!adManager.isAdAvailable("in_jingcai_video2")) {
                return
            }

            ToastUtils.toast("正在加载视频")
            adManager.showAd(fragment, "in_jingcai_video2", rootView, object : AdManager.AdListener() {
                override
                fun onReward() {
                    super.onReward()
                    webview.callHandler("guessAdCallback")
                }
            })
            // This answer is sent as soon as showAd returns, before the ad is watched. It means
            // only that showing started. Anything thrown in the try block gives "0" instead.
            callback?.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            callback?.onResult("0")
        }
    }
}
