package com.bravavik.android.h5download

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import com.bravavik.android.base.download.IntegrateH5DownloadManager
import com.sun.net.httpserver.HttpServer
import com.ys.module.mine.R
import com.ys.module.mine.component.MineFragment
import com.ys.peaswalk.Activities
import com.ys.peaswalk.top
import com.ys.peaswalk.waitFor
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.module.task.component.TaskPageFragment
import com.zm.module.wallpaper.viewmodel.ServerRule
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class H5DownloadBridgeTest {
    @get:Rule
    val rule = ServerRule()

    @get:Rule
    val activities = Activities()

    private val app = RuntimeEnvironment.getApplication()
    private val apk = ByteArray(300_000) { it.toByte() }
    private val serverGaveUp = CountDownLatch(1)
    private lateinit var server: HttpServer
    private lateinit var bridge: H5DownloadBridge
    private val pkg = "com.example.game"

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/app.apk") { ex ->
            ex.sendResponseHeaders(200, apk.size.toLong())
            ex.responseBody.use { it.write(apk) }
        }
        server.createContext("/slow.apk") { ex ->
            ex.sendResponseHeaders(200, 100L * apk.size)
            try {
                repeat(100) { ex.responseBody.write(apk, 0, 8192); ex.responseBody.flush(); Thread.sleep(50) }
            } catch (e: Exception) {
                serverGaveUp.countDown()
            }
            ex.close()
        }
        server.executor = java.util.concurrent.Executors.newCachedThreadPool()
        server.start()
        // the interface that the web view of the task page, opened from the Mine page, holds
        val activity = activities.build(BaseActivity::class.java).also { it.get().setTheme(com.ys.peaswalk.R.style.AppShellTheme) }.setup().get()
        KueRouter.push("/module_mine/index")
        KueRouter.mLastClickTime = 0
        waitFor { top(activity) is MineFragment && top(activity)!!.view != null }
        activity.findViewById<View>(R.id.txt_current_coin).performClick()
        waitFor { top(activity) is TaskPageFragment }
        bridge = shadowOf((top(activity) as TaskPageFragment).webview).getJavascriptInterface("H5DownloadBridge") as H5DownloadBridge
    }

    @After
    fun tearDown() = server.stop(0)

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    private fun await(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(what())
    }

    @Test
    fun defaultDownloadCompletesAndStartsTheInstall() {
        val url = url("/app.apk")
        bridge.defaultDownload("1", pkg, url, "Game")
        await { bridge.getDownloadStatus("1", pkg, url) == IntegrateH5DownloadManager.STATUS_COMPLETED }
        assertEquals(100, bridge.getProgress("1", pkg, url))
        await { shadowOf(Looper.getMainLooper()).idle(); shadowOf(app).peekNextStartedActivity() != null }
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.ys.peaswalk.h5download", install.data!!.authority)
        assertArrayEquals(apk, File(app.filesDir, "h5download").listFiles()!!.single().readBytes())
    }

    @Test
    fun cancelStopsTheDownload() {
        val url = url("/slow.apk")
        bridge.backgroundDownload("2", pkg, url)
        await { bridge.getProgress("2", pkg, url) > 0 }
        bridge.cancel("2", pkg, url)
        assertEquals(IntegrateH5DownloadManager.STATUS_NONE, bridge.getDownloadStatus("2", pkg, url))
        assertTrue(serverGaveUp.await(10, TimeUnit.SECONDS))
        assertEquals(0, bridge.getProgress("2", pkg, url))
        await { File(app.filesDir, "h5download").list().isNullOrEmpty() }
    }

    @Test
    fun openAppStartsTheDeeplinkElseTheApp() {
        bridge.openApp("3", pkg, "game://level/2", "Game")
        assertEquals(Uri.parse("game://level/2"), shadowOf(app).nextStartedActivity.data)

        val main = ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(main)
        shadowOf(app.packageManager).addIntentFilterForActivity(main,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        bridge.openApp("3", pkg, "", "Game")
        assertEquals(main, shadowOf(app).nextStartedActivity.component)
    }
}
