/*
 * Shows the splash screen, runs startup work and routes to the next screen once the
 * activity-scoped view model delivers navigation-tab data. On first visibility it preloads an ad.
 * It then either runs init on a background executor when no token is stored, or waits for a login
 * check before running it. init requests step setup at most once per local calendar day and loads
 * bridge config into the shared view model. The nav-tab observer calls jumpNext, whose route
 * depends on isHotstartBack, the review-state flag and any pending notification path.
 */
package com.ys.peaswalk.component

import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders

import app.SysNotifyReceiver

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.gl.lib_ad.AdManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.bravavik.android.bridge.HotStartBridge
import com.bravavik.android.prefkeys.EventReporter
import com.umeng.analytics.MobclickAgent
import com.ys.peaswalk.MainActivity
import com.ys.peaswalk.R
import com.ys.peaswalk.viewmodule.HomeViewModel
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.livedata.HotStartLiveData
import com.zm.common.router.KueRouter
import com.zm.common.utils.AndroidExecutor
import com.zm.common.utils.LogUtils

import configs.APP_MAIN
import configs.Constants
import configs.TokenHelper
import configs.getSp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 *  APP启动页
 */
@Route(path = "/app/splash")
class SplashFragment : BaseFragment() {

    /**
     * Filled by the router's autowiring from the route arguments; when true, jumpNext pops this
     * screen off the back stack instead of replacing it.
     */
    @JvmField
    @Autowired
    var isHotstartBack = false

    /**
     * Scoped to this fragment, so login-check and step state are cleared with it;
     * activityViewModel is shared with the host activity and holds nav-tab data and bridge config.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(HomeViewModel::class.java) }
    private val activityViewModel by lazy { ViewModelProviders.of(requireActivity()).get(HomeViewModel::class.java) }

    private val executor: AndroidExecutor by lazy { AndroidExecutor() }

    /**
     * 初始化部分配置
     */
    private fun getBradgeConfig(context: Context?) {
        // A detached fragment has no context, so bridge config is not loaded then.
        context ?: return
        activityViewModel.loadBridgeConfig()
    }

    private fun goIndexUrl(url: String): String {
        if (url.indexOf("goindex=true") > 0) return url
        return "$url${if (url.indexOf("?") > 0) "&goindex=true" else "?goindex=true"}"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideNavigationBar(true)
    }

    /**
     * Runs on the executor thread in the no-token path, or on the main thread from the login-check
     * observer in the token path.
     */
    private fun init() {
        LogUtils.tag("AboutStep").d("init step http request")
        initStep()
        getBradgeConfig(context)
    }

    private fun initStep() {
        // A stored value of 0 means no request was recorded; otherwise DateUtils.isToday compares
        // it with the device's local calendar day, so a request saved yesterday at 23:59 triggers
        // a new one today.
        val lastTime = getSp(Kue.kue).getLong("InitStepSaveTime", 0L)
        if (lastTime != 0L && DateUtils.isToday(lastTime)) {
            LogUtils.tag("AboutStep").d("init step has requested")
        } else {
            viewModel.requestInitStep()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The LiveData observers were bound to this fragment in jumpFragment; removing them stops
        // a late emission from navigating after the view is gone. The startup_home_page event
        // begun on first visibility ends here.
        viewModel.getLoginChecked().removeObservers(this)
        activityViewModel.getNavTabData().removeObservers(this)
        EventReporter.end("startup_home_page")
    }

    /**
     * Startup work waits for first visibility rather than onCreate, so it runs only once per
     * fragment.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initView()
        EventReporter.begin("startup_home_page")
    }

    private fun initView() {
        viewModel.prepare()
        jumpFragment()
    }

    private fun jumpFragment() {
        KueRouter.init("/mine/service")
        AdManager.preloadAd("in_all_kaiping")
        // With no token there is nothing to check, so init runs right away on the executor. With a
        // token, init runs on each emission of the login-check result, which checkLogin triggers
        // after the observer is attached.
        if (TokenHelper.getToken(BaseApplication.app).isEmpty()) {
            GlobalScope.launch(Dispatchers.IO) {
                executor.execute { init() }
            }
        } else {
            viewModel.getLoginChecked().observe(this, androidx.lifecycle.Observer {
                init()
            })
            viewModel.checkLogin()
        }
        // Navigation waits for nav-tab data; every emission calls jumpNext again with whatever
        // path the notification receiver still holds.
        activityViewModel.getNavTabData().observe(this, androidx.lifecycle.Observer { navTabData ->
            navTabData?.forEach {
                LogUtils.tag("navTabData").i("name=${it.name} path=${it.path} icon=${it.icon}")
            }
            jumpNext(SysNotifyReceiver.getPendingPath())
        })
    }

    private fun jumpNext(path: String) {
        LogUtils.tag("startTrack").i("SplashFragment jumpNext")
        LogUtils.tag("startTrack").i("path = $path, Constants.DYNAMIC_REVIEW_STATE = ${Constants.DYNC_REVIEW_STATE}")
        // Hot start pops this screen; with review state on or a non-empty path, the main flow is
        // shown directly, otherwise the splash-ad screen comes first. For example, a cold start
        // with review off and an empty path replaces this screen with /app/splashAd.
        if (isHotstartBack) {
            if (Constants.DYNC_REVIEW_STATE || path.isNotEmpty()) {
                router.back()
                hideNavigationBar(false)
                postIntentTask()
            } else {
                router.back()
                // The flag is passed on, with no animation, so the ad screen also takes the
                // hot-start path.
                router.push("/app/splashAd", mapOf("isHotstartBack" to true), anim = false)
                LogUtils.tag("HotStartTag").d("isnot HW_STATE")
            }
        } else {
            if (Constants.DYNC_REVIEW_STATE || path.isNotEmpty()) {
                // Replacing, rather than pushing, removes the splash from the back stack; the
                // cold-start task runs only when the host is MainActivity.
                router.replace(APP_MAIN)
                hideNavigationBar(false)
                (activity as? MainActivity)?.openColdStartTask()
            } else {
                router.replace("/app/splashAd")
            }
        }
    }

    /**
     * 热启动返回时取出待处理的intent并通过事件总线分发
     */
    private fun postIntentTask() {
        // Only a host implementing HotStartBridge holds a queued intent. The HotStartLiveData flag
        // is posted first, then the intent, if any, is forwarded on the PUSHGO bus channel; the
        // log prints true when there is none.
        val activity = activity
        if (activity == null || activity !is HotStartBridge) return
        HotStartLiveData.postValue(true)
        val intent = activity.consumeIntentTask()
        LogUtils.tag("startTrack").i("SplashFragment postIntentTask intent=${intent == null}")
        intent?.let {
            LiveEventBus.get<android.content.Intent>("PUSHGO").post(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause, so analytics time only the span when the splash is in
        // the foreground.
        MobclickAgent.onPageStart("SplashFragment")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("SplashFragment")
    }
}
