package com.ys.peaswalk

import android.content.Intent
import android.os.Bundle
import com.bravavik.android.bridge.HotStartBridge
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.module.wallpaper.util.RingUtils
import configs.Constants

/**
 * The launcher: the host of every screen, starting at the splash. Brought back to the front
 * (a widget, push or notification click while it runs) it shows the splash again as a hot start,
 * keeping an intent with a "push" extra for it; the hot-start splash posts it back on "PUSHGO" and
 * the address it carries is opened (a route path, or a web page in the task page). On a cold start
 * the splash opens the address that a push or the widget left in Constants above the main screen.
 */
class MainActivity : BaseActivity(), HotStartBridge {
    private var intentTask: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LiveEventBus.get("PUSHGO", Intent::class.java).observe(this) { open(it.getStringExtra("push")) }
        if (savedInstanceState == null) KueRouter.push("/app/splash")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.hasExtra("push")) intentTask = intent
        KueRouter.push("/app/splash", mapOf("isHotstartBack" to true), anim = false)
    }

    /** [RingUtils.REQUEST_WRITE_SETTINGS]: back from the write-settings screen that setting a ringtone asked for: it tries again. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RingUtils.REQUEST_WRITE_SETTINGS) LiveEventBus.get<Boolean>("set_ring").post(true)
    }

    override fun consumeIntentTask(): Intent? = intentTask.also { intentTask = null }

    /** A cold start: opens the address that a push or the widget left in Constants, once. */
    fun openColdStartTask() = open(Constants.intentValue)

    private fun open(uri: String?) {
        Constants.intentValue = null
        if (uri.isNullOrEmpty()) return
        if (uri.startsWith("/")) KueRouter.push(uri) else KueRouter.push("/module_task/page", mapOf("url" to uri))
    }
}
