/*
 * Opens TaskPageFragment through the "/module_task/page" route and plays the web page's side of
 * its JavaScript bridge. call delivers a handler message with callbackId "js1" through the
 * "WVJBInterface" object. sent parses the last script the app evaluated. answer keeps only a reply
 * to "js1". events lists calendar start times by title from a real calendar provider. The tests
 * cover calendar reminders with and without permission, sharing, dialing, a reward video, the ad
 * and sign-in dialogs, and the accessibility step of auto-download.
 */
package com.zm.module.task.component

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import android.provider.Settings
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.android.providers.calendar.CalendarProvider
import com.gl.lib_ad.AdManager
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.module.task.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import wendu.webviewjavascriptbridge.WVJBWebView

@RunWith(RobolectricTestRunner::class)
class TaskPageTest {
    private lateinit var controller: ActivityController<BaseActivity>
    private lateinit var page: TaskPageFragment
    private val app get() = RuntimeEnvironment.getApplication()
    private val activity get() = controller.get()

    @Before
    fun openPage() {
        // Registers a working calendar provider, so inserted events can be queried back.
        Robolectric.setupContentProvider(CalendarProvider::class.java, CalendarContract.AUTHORITY)
        controller = Robolectric.buildActivity(BaseActivity::class.java)
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        controller.setup()
        // The page is later found by its route path used as the tag, and the first assertion
        // checks that it loaded the given url.
        KueRouter.push("/module_task/page", mapOf("url" to "http://127.0.0.1/h5/task"))
        idle()
        page = activity.supportFragmentManager.findFragmentByTag("/module_task/page") as TaskPageFragment
        assertEquals("http://127.0.0.1/h5/task", shadowOf(page.webview).lastLoadedUrl)
    }

    /**
     * Disables ads after every test, since rewardVideoTellsThePage enables an ad slot.
     */
    @After
    fun closeAds() = AdManager.disableAds()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The page calls [name] with [data] through its bridge script. */
    private fun call(name: String, data: Any) {
        val bridge = shadowOf(page.webview).getJavascriptInterface("WVJBInterface") as WVJBWebView.JsInterface
        // The fixed callbackId "js1" is what answer() matches the reply against.
        bridge.notice(JSONObject().put("handlerName", name).put("data", data).put("callbackId", "js1").toString())
        idle()
    }

    /** The last message the app sent the page. */
    private fun sent() = shadowOf(page.webview).lastEvaluatedJavascript
        ?.let { JSONObject(it.substringAfter('(').substringBeforeLast(')')) }

    private fun answer() = sent()?.takeIf { it.optString("responseId") == "js1" }?.opt("responseData")

    /**
     * Selects DTSTART for each event with that exact title and collects values until the cursor is
     * used up; `use` closes the cursor.
     */
    private fun events(title: String) = app.contentResolver.query(
        Events.CONTENT_URI, arrayOf(Events.DTSTART), "${Events.TITLE} = ?", arrayOf(title), null
    )!!.use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList() }

    private fun grantCalendar() =
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

    @Test
    fun calendarReminderWritesTheWeekAndAnswersOne() {
        grantCalendar()
        call("addCalendarNotify", JSONObject())
        assertEquals("1", answer())
        // One call writes seven events with the first title and one with the second.
        assertEquals(7, events("【壁纸】签到领金币啦!").size)
        assertEquals(1, events("【壁纸】幸运大转盘，看图猜答案，动手动脑赢金币").size)
    }

    @Test
    fun redRainNeedsDateAndTime() {
        grantCalendar()
        val title = "【壁纸】超级红包雨，瓜分100万，每天整点不间断！"
        // A date without the time "f1" answers "0" and writes nothing. With "20:00" added, one
        // event starts at that local time. Data that is not JSON answers "0" and adds nothing.
        call("addCalendarRedRain", JSONObject().put("f", "2030-01-02"))
        assertEquals("0", answer())
        assertTrue(events(title).isEmpty())
        call("addCalendarRedRain", JSONObject().put("f", "2030-01-02").put("f1", "20:00"))
        assertEquals("1", answer())
        val start = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-01-02 20:00")!!.time
        assertEquals(listOf(start), events(title))
        call("addCalendarRedRain", "no json")
        assertEquals("0", answer())
        assertEquals(listOf(start), events(title))
    }

    @Test
    fun redRainAsksForTheCalendarAndAnswersZeroToDataThatIsNoJson() {
        // With the permissions denied, the handler first requests them. Permission is granted
        // before the result is delivered, yet the non-JSON data still answers "0".
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        call("addCalendarRedRain", "no json")
        val request = shadowOf(activity).nextStartedActivityForResult
        grantCalendar()
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        idle()
        assertEquals("0", answer())
    }

    @Test
    fun refusedCalendarPermissionWritesNothing() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        call("addCalendarNotify", JSONObject())
        val request = shadowOf(activity).nextStartedActivityForResult
        // The result arrives while the permissions are still denied, so nothing is written and no
        // reply is sent.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        idle()
        assertTrue(events("【壁纸】签到领金币啦!").isEmpty())
        assertNull(answer())
    }

    @Test
    fun shareLinkGoesToWeChat() {
        // WeChat on the device: its SDK checks the package's signature.
        val sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(sig))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
        call("shareLink", JSONObject().put("url", "http://127.0.0.1/h5/invite").put("title", "邀请"))
        assertEquals("1", answer())
        var sent: Intent? = null
        // Polls up to 100 times, sleeping 50 ms only while nothing has started, for at most five
        // seconds.
        repeat(100) { // the share is handed over on a pool thread
            if (sent == null) sent = shadowOf(app).nextStartedActivity ?: null.also { Thread.sleep(50) }
        }
        assertEquals("com.tencent.mm", sent!!.component!!.packageName)
        assertEquals("http://127.0.0.1/h5/invite", sent.getStringExtra("_wxwebpageobject_webpageUrl"))
        assertEquals("邀请", sent.getStringExtra("_wxobject_title"))
    }

    @Test
    fun callPhoneOpensTheDialer() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // The data is a bare number string, and the handler answers with a dial intent for "tel:"
        // plus that number.
        call("callPhone", "10086")
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:10086", dial.data.toString())
    }

    @Test
    fun rewardVideoTellsThePage() {
        // Enables the reward video slot, so the handler shows the ad view as the last child of the
        // page's root.
        AdManager.enableAd("in_jingcai_video2")
        call("guessVideoAd", JSONObject())
        assertEquals("1", answer())
        val root = page.requireView() as ViewGroup
        root.getChildAt(root.childCount - 1).performClick() // the video watched to the end
        idle()
        assertEquals("guessAdCallback", sent()!!.getString("handlerName"))
    }

    @Test
    fun dialogsAnswerClickAndClose() {
        // Clicking the button sends the callBack handler with the type as data. Closing sends
        // closeCallBack with 0 and removes the dialog.
        call("showNormalAdDialog", JSONObject().put("type", 6).put("activityId", "a1")
            .put("callBack", "adClick").put("closeCallBack", "adClose"))
        val dialog = page.childFragmentManager.findFragmentByTag("normalAdDialog") as DialogFragment
        dialog.requireView().findViewById<android.view.View>(R.id.task_dialog_button).performClick()
        idle()
        assertEquals("adClick", sent()!!.getString("handlerName"))
        assertEquals(6, sent()!!.getInt("data"))
        dialog.requireView().findViewById<android.view.View>(R.id.task_dialog_close).performClick()
        idle()
        assertEquals("adClose", sent()!!.getString("handlerName"))
        assertEquals(0, sent()!!.getInt("data"))
        assertNull(page.childFragmentManager.findFragmentByTag("normalAdDialog"))

        // The sign-in dialog's button sends its callBack with the type 2 and dismisses the dialog.
        call("signInShowDialog", JSONObject().put("type", 2).put("callBack", "double"))
        val sign = page.childFragmentManager.findFragmentByTag("doubleDialog") as DialogFragment
        sign.requireView().findViewById<android.view.View>(R.id.task_dialog_button).performClick()
        idle()
        assertEquals("double", sent()!!.getString("handlerName"))
        assertEquals(2, sent()!!.getInt("data"))
        assertNull(page.childFragmentManager.findFragmentByTag("doubleDialog"))
    }

    @Test
    fun autoDownloadSucceedsOnResumeOnceTheServiceIsOn() {
        // Confirming the dialog opens the accessibility settings. Turning the service on while the
        // activity is paused makes the next resume send openAutoDownloadSuccess with the task id
        // "task9".
        call("openAutoDownload", "task9")
        val dialog = page.childFragmentManager.findFragmentByTag("accessibility") as DialogFragment
        dialog.requireView().findViewById<android.view.View>(R.id.task_accessibility_confirm).performClick()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        controller.pause()
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        Settings.Secure.putString(
            app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "com.ys.peaswalk/utils.download.install.AutoInstallService"
        )
        controller.resume()
        idle()
        assertEquals("openAutoDownloadSuccess", sent()!!.getString("handlerName"))
        assertEquals("task9", sent()!!.getString("data"))
    }
}
