package com.ys.peaswalk.component

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.bravavik.android.bridge.HotStartBridge
import com.gl.lib_ad.AdManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ys.peaswalk.MainActivity
import com.ys.peaswalk.R
import com.zm.common.BaseFragment
import com.zm.common.livedata.HotStartLiveData
import configs.APP_MAIN

/**
 * Shows the start ad, then the main screen with its navigation bar and, on a cold start, the address
 * a push or the widget left above it; on a hot start it goes back to the screen below and
 * hands on the intent the app was brought back with.
 */
@Route(path = "/app/splashAd")
class SplashAdFragment : BaseFragment() {

    @JvmField
    @Autowired
    var isHotstartBack = false

    private var done = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_splash_ad, container, false)

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        AdManager.showAd(this, "in_all_kaiping", requireView().findViewById<FrameLayout>(R.id.splash_ad_container),
            object : AdManager.AdListener() {
                override fun onAdClose() = next()
                override fun onNoAD() = next()
            })
    }

    private fun next() {
        if (done) return
        done = true
        hideNavigationBar(false)
        if (!isHotstartBack) {
            router.replace(APP_MAIN)
            (activity as? MainActivity)?.openColdStartTask()
            return
        }
        router.back()
        HotStartLiveData.postValue(true)
        (activity as? HotStartBridge)?.consumeIntentTask()?.let { LiveEventBus.get<Intent>("PUSHGO").post(it) }
    }
}
