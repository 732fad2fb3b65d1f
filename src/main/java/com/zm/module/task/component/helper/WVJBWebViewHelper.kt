/*
 * Connects the bridge names the page calls to native code and builds the two dialogs the page can
 * open. registerHandler has to run before the page calls any of these names. The two dialog
 * handlers parse the bridge data as JSON, build a fresh dialog, store it in normalAdDialog or
 * doubleDialog and show it. The click and close callbacks act on whatever dialog the field holds
 * when they run. The calendar methods put the app name in front of a title and add one event
 * through CalendarHelper, turning either a date and time or a day offset into epoch milliseconds.
 */
package com.zm.module.task.component.helper

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bravavik.android.util.CalendarHelper
import com.zm.common.router.KueRouter
import com.zm.module.task.R
import com.zm.module.task.component.dialog.DoubleDialog
import com.zm.module.task.component.dialog.NormalAdDialog
import com.zm.module.task.component.view.ZmX5WebView
import com.zm.module.task.viewmodel.GameViewModel
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * The task page's side of the bridge: registers each handler on the page's web view under the
 * name the page calls, and holds what the handlers share (the data of the last red-rain call, the
 * calendar reminders, the dialogs on show).
 */
object WVJBWebViewHelper {
    var gameJsonObject = JSONObject()
    /**
     * Replaced on each showNormalAdDialog call. Reading it before the first call throws
     * UninitializedPropertyAccessException, so the normal ad dialog callbacks need a dialog to
     * have been shown first.
     */
    lateinit var normalAdDialog: NormalAdDialog
    /**
     * Set by signInShowDialog and read by SignInDoubleClickCallback, under the same rule as
     * normalAdDialog.
     */
    lateinit var doubleDialog: DoubleDialog

    fun registerHandler(fragment: Fragment, webview: ZmX5WebView, rootView: ViewGroup, viewModel: GameViewModel?) {
        // Handlers cast to ZmX5WebView.WVJBHandler go through ZmX5WebView's own overload, which
        // adapts their callback to the base bridge's. The rest register on WVJBWebView directly.
        webview.registerHandler("addCalendarRedRain", CalendarRedRainHandler as ZmX5WebView.WVJBHandler<Any, Any>)
        webview.registerHandler("addCalendarNotify", CalendarReminderHandler as ZmX5WebView.WVJBHandler<Any, Any>)
        webview.registerHandler("guessVideoAd", GuessVideoAdHandler<Any, Any>(fragment, rootView, webview))
        webview.registerHandler("guessVideo", GuessVideoHandler(fragment, rootView, webview))
        webview.registerHandler("shareLink", ShareLinkHandler)
        webview.registerHandler("shareWebPage", ShareWebPageHandler)
        webview.registerHandler("callPhone", CallPhoneHandler)
        webview.registerHandler("openAutoDownload", AutoDownloadHandler(fragment, webview) as ZmX5WebView.WVJBHandler<Any, Any>)
        // The bridge data is turned into text and parsed as a JSON object, so null or non-object
        // data makes JSONObject throw. No answer is sent back through the response callback.
        webview.registerHandler("showNormalAdDialog", WVJBWebView.WVJBHandler<Any, Any> { data, _ ->
            showNormalAdDialog(fragment, webview, JSONObject(data.toString()), viewModel)
        })
        webview.registerHandler("signInShowDialog", WVJBWebView.WVJBHandler<Any, Any> { data, _ ->
            signInShowDialog(fragment, webview, JSONObject(data.toString()))
        })
    }

    /** {"type", "activityId", "title", "content", "button", "callBack", "closeCallBack"} */
    fun showNormalAdDialog(fragment: Fragment, webview: WVJBWebView, json: JSONObject, viewModel: GameViewModel?) {
        // Missing keys give 0 or empty text instead of throwing. A type of 0 skips every type
        // branch in both callbacks, so only the page close call and the dismissal still happen.
        val type = json.optInt("type")
        val activityId = json.optString("activityId")
        // Each call builds a new dialog and replaces the stored one, so callbacks of an earlier
        // dialog then act on the newest one.
        normalAdDialog = NormalAdDialog().apply {
            title = json.optString("title")
            content = json.optString("content")
            button = json.optString("button")
            this.type = type
            callBack = json.optString("callBack")
            this.webview = webview
            // Inside apply, callBack reads the dialog property that was set from the JSON two
            // lines above.
            onClick = NormalAdDialogClickCallback(type, activityId, webview, callBack, viewModel)
            onClose = NormalAdDialogCloseCallback(webview, json.optString("closeCallBack"), type, activityId)
        }
        // show commits a fragment transaction, so calling this after the fragment's state is saved
        // throws IllegalStateException.
        normalAdDialog.show(fragment.childFragmentManager, "normalAdDialog")
    }

    /** {"type", "title", "callBack"} */
    fun signInShowDialog(fragment: Fragment, webview: WVJBWebView, json: JSONObject) {
        doubleDialog = DoubleDialog().apply {
            title = json.optString("title")
            callBack = json.optString("callBack")
            this.webview = webview
            // Only type reaches the click callback. Title and callBack stay on the dialog.
            onClick = SignInDoubleClickCallback(json.optInt("type"))
        }
        doubleDialog.show(fragment.childFragmentManager, "doubleDialog")
    }

    /**
     * Puts the app name in 【】 in front of the text: an app name X and text "T" give "【X】T".
     */
    private fun title(context: Context, text: String) = "【${context.getString(R.string.project_name)}】$text"

    /**
     * Epoch ms of today plus day days, at hour:00:00.000 in the default time zone. add rolls over
     * month and year ends, so day 1 and hour 9 on the last day of a year give 09:00 on the first
     * day of the next year.
     */
    private fun dayAt(day: Int, hour: Int) = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, day)
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** The red-rain reminder at [date] ("yyyy-MM-dd") [time] ("HH:mm"); throws on a date it cannot read. */
    fun addCalendarRedRain(date: String, time: String) {
        // With no context this throws IllegalStateException, while the two reminders below return
        // quietly.
        val context = KueRouter.context ?: error("no page")
        // Parses in the device's default time zone; Locale.CHINA affects only the format symbols.
        // Text that does not match "yyyy-MM-dd HH:mm" makes parse throw ParseException.
        val start = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse("$date $time")!!.time
        val title = title(context, "超级红包雨，瓜分100万，每天整点不间断！")
        // The same text serves as both the event title and its description.
        CalendarHelper.instance.addCalendarEvent(context, title, title, start)
    }

    /** The sign-in reminder [day] days from today, at 9:00. */
    fun addCalendarNotify(day: Int) {
        // Without a context no event is added and the caller is not told.
        val context = KueRouter.context ?: return
        CalendarHelper.instance.addCalendarEvent(
            context, title(context, "签到领金币啦!"), title(context, "手指点一点，奖励轻松得，勤签到快提现"), dayAt(day, 9)
        )
    }

    /** The lucky-wheel reminder [day] days from today, at 20:00. */
    fun addLuckyWheelNotify(day: Int) {
        val context = KueRouter.context ?: return
        val title = title(context, "幸运大转盘，看图猜答案，动手动脑赢金币")
        CalendarHelper.instance.addCalendarEvent(context, title, title, dayAt(day, 20))
    }
}
