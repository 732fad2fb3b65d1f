/*
 * Answers a web page's request to set a red-packet-rain calendar reminder, through either of two
 * JavaScript bridge handler interfaces whose handler methods follow the same steps. Each makes
 * sure both calendar permissions are held, asking for missing ones through RxPermissions. It then,
 * on the main thread, parses the page's data into the shared WVJBWebViewHelper.gameJsonObject,
 * clears the fixed-title event, and adds a reminder from the "f" and "f1" strings. The page gets
 * "1" once a reminder is added and "0" for bad data or a failed add. A refusal or a failed gate
 * ends with no reply at all.
 */
package com.zm.module.task.component.helper

import android.Manifest
import androidx.core.app.ActivityCompat
import com.bravavik.android.prefkeys.EventReporter
import com.bravavik.android.permission.PermissionHelper
import com.bravavik.android.util.CalendarHelper
import com.zm.common.utils.LogUtils
import com.tbruyelle.rxpermissions3.Permission
import com.tbruyelle.rxpermissions3.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.common.utils.ToastUtils
import com.zm.module.task.R
import com.zm.module.task.component.view.ZmX5WebView
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * One shared instance serves both bridge kinds. It keeps no fields of its own; the only state it
 * shares is WVJBWebViewHelper.gameJsonObject, which each successful parse overwrites.
 */
object CalendarRedRainHandler : WVJBWebView.WVJBHandler<Any, Any>, ZmX5WebView.WVJBHandler<Any, Any> {
    /** The page's data as JSON; null for missing or non-JSON data, which is answered "0". */
    private fun payload(data: Any?): JSONObject? =
        try {
            // Null data becomes the text "null", which is not a JSON object and so throws. A JSON
            // array such as "[1]" throws too.
            JSONObject(data.toString())
        } catch (e: JSONException) {
            null
        }

    /**
     * Entry point for WVJBWebView pages. The callback is non-null here, so every reply path calls
     * it directly. A null KueRouter.context returns before any report or permission work.
     */
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        val context = KueRouter.context ?: return
        // The same RxPermissions instance answers the granted checks and, when needed, makes the
        // request.
        val rxPermissions = RxPermissions(context)
        // The click event is reported at the start of every call, so a call that ends in an added
        // reminder reports the same event a second time at the add.
        EventReporter.report("user_action", listOf("null", "redpacketrain_rili_click", "null", "null"))
        val calendarPermission = arrayOf(
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CALENDAR
        )
        // Only permissions not yet granted are collected, so the request path asks for one or two
        // of them. When both are held, the list is empty and no prompt is shown.
        val permissionRequestList: MutableList<String> = ArrayList()
        calendarPermission.forEach {
            if (!rxPermissions.isGranted(it)) {
                permissionRequestList.add(it)
            }
        }
        if (permissionRequestList.isEmpty()) {
            LogUtils.tag("Permissions").d("requestPermission onSuccess")
            LogUtils.tag("insertCalendar renRain").d("requestPermission onSuccess")
            // An empty list means both were already granted, so this first check normally passes.
            // The nested checks add the PermissionHelper, revoke and rationale gates. Failing any
            // of them ends the call with no reply to the page.
            if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR)
                && rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)
            ) {
                if (PermissionHelper.instance.hasPermission(BaseActivity.activity, PermissionHelper.instance.readCalendarPermission()) &&
                    PermissionHelper.instance.hasPermission(BaseActivity.activity, PermissionHelper.instance.writeCalendarPermission())
                ) {

                    if (rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR)
                        || rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR)
                    ) {
                        return
                    } else {
                        // If the system still wants a rationale for either permission, the call
                        // also ends silently. A reminder is added only when neither asks for one.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                BaseActivity.activity,
                                Manifest.permission.READ_CALENDAR
                            )
                            || ActivityCompat.shouldShowRequestPermissionRationale(
                                BaseActivity.activity,
                                Manifest.permission.WRITE_CALENDAR
                            )
                        ) {
                            return
                        }
                    }
                    // The work is posted to the main thread in a GlobalScope coroutine, so handler
                    // returns at once and the reply comes later. The coroutine is not tied to any
                    // page or activity lifetime.
                    GlobalScope.launch(Dispatchers.Main) {
                        // On a parse failure, the run block replies "0" and leaves the launch
                        // before the assignment, so gameJsonObject keeps whatever an earlier call
                        // stored.
                        WVJBWebViewHelper.gameJsonObject = payload(data) ?: run {
                            callback.onResult("0")
                            return@launch
                        }
                        // The title passed to clearCalendarEvent is built from project_name the
                        // same way on every call. KueRouter.context is read again when the
                        // coroutine runs, not the value checked at the start.
                        CalendarHelper.instance.clearCalendarEvent(
                            KueRouter.context,
                            "【${KueRouter.context!!.getString(R.string.project_name)}】超级红包雨，瓜分100万，每天整点不间断！"
                        )
                        // A missing key gives an empty string. Android's JSONObject.getString
                        // turns any value into text, so a JSON null arrives as "null" and a number
                        // 5 arrives as "5".
                        val f =
                            if (WVJBWebViewHelper.gameJsonObject.has("f")) WVJBWebViewHelper.gameJsonObject.getString(
                                "f"
                            ) else ""
                        val f1 =
                            if (WVJBWebViewHelper.gameJsonObject.has("f1")) WVJBWebViewHelper.gameJsonObject.getString(
                                "f1"
                            ) else ""
                        // For example, {"f":"a","f1":"b"} adds a reminder from "a" and "b" and
                        // replies "1". {"f":"a"} leaves f1 empty, and {"f":null,"f1":"b"} makes f
                        // the text "null"; both reply "0".
                        if (f.isNotEmpty()) {
                            if (f1.isNotEmpty() && f != "null" && f1 != "null") {
                                // Any exception inside the try is printed and answered "0". This
                                // includes a throw from the toast or the report after a successful
                                // add, in which case the reminder stays in place.
                                try {
                                    WVJBWebViewHelper.addCalendarRedRain(f, f1)
                                    ToastUtils.toast("开启红包雨提醒成功")
                                    EventReporter.report(
                                        "user_action",
                                        listOf("null", "redpacketrain_rili_click", "null", "null")
                                    )
                                    callback.onResult("1")
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    callback.onResult("0")
                                }
                            } else {
                                callback.onResult("0")
                            }
                        } else {
                            callback.onResult("0")
                        }
                    }
                }
            }
        } else {
            // Asks only for the missing names. requestEach emits one Permission per name, and
            // buffer groups them in lists of up to calendarPermission.size, two, so the consumer
            // checks them together.
            rxPermissions.requestEach(*permissionRequestList.toTypedArray())
                .buffer(calendarPermission.size)
                .subscribe(Consumer { permissions ->
                    for (permission in permissions) {
                        // The first refusal in the list ends the consumer with no reply. Only a
                        // refusal the user can still be asked about again reports the click event.
                        if (!permission.granted) {
                            if (permission.shouldShowRequestPermissionRationale) {
                                // The loop runs over a one-element list, so it logs and reports
                                // exactly once for this permission.
                                listOf(permission.name).forEach {
                                    LogUtils.tag("insertCalendar").e("requestPermission onFailure$it")
                                    EventReporter.report(
                                        "user_action", listOf(
                                            "null", "redpacketrain_rili_click",
                                            "null", "null"
                                        )
                                    )
                                }
                                LogUtils.tag("Permissions").e("requestPermission onFailure")
                            } else {
                                listOf(permission.name).forEach {
                                    LogUtils.tag("insertCalendar").e("requestPermission onFailureWithNeverAsk$it")
                                }
                                LogUtils.tag("Permissions").e("requestPermission onFailureWithNeverAsk")
                            }
                            // This leaves only the lambda; later results in the same list are not
                            // examined.
                            return@Consumer
                        }
                    }
                    // every requested permission was granted
                    LogUtils.tag("insertCalendar renRain").d("requestPermission onSuccess")
                    // After the grants, the same gates as the already-granted branch are joined in
                    // one condition. If any fails, the consumer just ends, again with no reply.
                    if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR)
                        && rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)
                        && PermissionHelper.instance.hasPermission(BaseActivity.activity, PermissionHelper.instance.readCalendarPermission())
                        && PermissionHelper.instance.hasPermission(BaseActivity.activity, PermissionHelper.instance.writeCalendarPermission())
                        && !rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR)
                        && !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(
                            BaseActivity.activity,
                            Manifest.permission.READ_CALENDAR
                        )
                        && !ActivityCompat.shouldShowRequestPermissionRationale(
                            BaseActivity.activity,
                            Manifest.permission.WRITE_CALENDAR
                        )
                    ) {
                        // Same main-thread steps as the granted branch: parse into gameJsonObject,
                        // clear the titled event, add from f and f1, and reply "1" or "0".
                        GlobalScope.launch(Dispatchers.Main) {
                            WVJBWebViewHelper.gameJsonObject = payload(data) ?: run {
                                callback.onResult("0")
                                return@launch
                            }
                            CalendarHelper.instance.clearCalendarEvent(
                                KueRouter.context,
                                "【${KueRouter.context!!.getString(R.string.project_name)}】超级红包雨，瓜分100万，每天整点不间断！"
                            )
                            val f =
                                if (WVJBWebViewHelper.gameJsonObject.has("f")) WVJBWebViewHelper.gameJsonObject.getString(
                                    "f"
                                ) else ""
                            val f1 =
                                if (WVJBWebViewHelper.gameJsonObject.has("f1")) WVJBWebViewHelper.gameJsonObject.getString(
                                    "f1"
                                ) else ""
                            // Both values must be non-empty and not the text "null"; any other
                            // case replies "0".
                            if (f.isNotEmpty()) {
                                if (f1.isNotEmpty() && f != "null" && f1 != "null") {
                                    try {
                                        WVJBWebViewHelper.addCalendarRedRain(f, f1)
                                        ToastUtils.toast("开启红包雨提醒成功")
                                        EventReporter.report(
                                            "user_action",
                                            listOf("null", "redpacketrain_rili_click", "null", "null")
                                        )
                                        callback.onResult("1")
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        callback.onResult("0")
                                    }
                                } else {
                                    callback.onResult("0")
                                }
                            } else {
                                callback.onResult("0")
                            }
                        }
                    }
                }, Consumer {
                    // Errors from the permission stream are only logged, and the page gets no
                    // reply.
                    LogUtils.tag("Permissions").e("requestPermission onError")
                })
        }
    }

    /**
     * Entry point for ZmX5WebView pages, with the same flow as the WVJBWebView handler. The
     * callback may be null, so every reply uses ?.; with a null callback a reminder can still be
     * added with no reply sent.
     */
    override
    fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>?) {
        //判断手机权限
        val activity = KueRouter.context
        activity ?: return
        var rxPermissions = RxPermissions(activity)
//        开始提醒权限
        val some_permissions = arrayOf(
            Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR
        )

        EventReporter.report(
            "user_action", listOf(
                "null", "redpacketrain_rili_click", "null", "null"
            )
        )
        val permissions: MutableList<String> = ArrayList()
        for (permission in some_permissions) {
            if (!rxPermissions.isGranted(permission)) {
                permissions.add(permission)
            }
        }
        if (permissions.isEmpty()) {
            LogUtils.tag("Permissions").d("requestPermission onSuccess")
            LogUtils.tag("insertCalendar renRain").d("requestPermission onSuccess")
            // The empty branches here and below mean a failed gate falls out of the method with no
            // reply. The outcome matches the early returns in the other handler.
            if (!rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) || !rxPermissions.isGranted(
                    Manifest.permission.READ_CALENDAR
                )
            ) {

            } else {
                // Both PermissionHelper checks must pass and READ_CALENDAR must not be revoked before a
                // reminder is added.
                if (!PermissionHelper.instance.hasPermission(
                        BaseActivity.activity,
                        PermissionHelper.instance.readCalendarPermission()
                    ) || !PermissionHelper.instance.hasPermission(
                        BaseActivity.activity,
                        PermissionHelper.instance.writeCalendarPermission()
                    ) || rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR)
                ) {


                } else {
                    // READ_CALENDAR revocation was already excluded by the condition above, so in
                    // this pair only the WRITE_CALENDAR check can newly block.
                    if (rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR)
                        || rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR)
                    ) {


                    } else {
                        // 系统仍要求展示权限说明时不添加日历提醒
                        val showread = ActivityCompat.shouldShowRequestPermissionRationale(
                            BaseActivity.activity, Manifest.permission.READ_CALENDAR
                        )
                        val showwrite = ActivityCompat.shouldShowRequestPermissionRationale(
                            BaseActivity.activity, Manifest.permission.WRITE_CALENDAR
                        )
                        // This code is not inside a lambda, so return leaves handler itself.
                        if (showread || showwrite) {
                            return
                        }
                        GlobalScope.launch(Dispatchers.Main) {
                            WVJBWebViewHelper.gameJsonObject = payload(data) ?: run {
                                callback?.onResult("0")
                                return@launch
                            }
                            CalendarHelper.instance.clearCalendarEvent(
                                KueRouter.context,
                                "【" + KueRouter.context!!.getString(R.string.project_name) + "】超级红包雨，瓜分100万，每天整点不间断！"
                            )
                            // The key rules match the other handler: a missing key stays "", and a
                            // JSON null arrives as the text "null".
                            var stringDate = ""
                            if (WVJBWebViewHelper.gameJsonObject!!.has("f")) {
                                stringDate = WVJBWebViewHelper.gameJsonObject!!.getString("f")
                            }
                            var stringTime = ""
                            if (WVJBWebViewHelper.gameJsonObject!!.has("f1")) {
                                stringTime = WVJBWebViewHelper.gameJsonObject!!.getString("f1")
                            }
                            // For example, {"f":"","f1":"b"} fails this length check and replies
                            // "0" without touching the calendar beyond the clear.
                            if (stringDate.length > 0) {
                                if (stringTime.length > 0 && stringDate != "null" && stringTime != "null") {
                                    try {
                                        WVJBWebViewHelper.addCalendarRedRain(
                                            stringDate, stringTime
                                        )
                                        ToastUtils.toast("开启红包雨提醒成功")
                                        EventReporter.report(
                                            "user_action", listOf(
                                                "null",
                                                "redpacketrain_rili_click",
                                                "null",
                                                "null"
                                            )
                                        )
                                        callback?.onResult("1")
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        callback?.onResult("0")
                                    }
                                } else {
                                    callback?.onResult("0")
                                }
                            } else {
                                callback?.onResult("0")
                            }
                        }
                    }
                }
            }
        } else {
            // requestEach asks only for the missing names. buffer(2), the count of calendar
            // permissions, groups their results into lists of up to two.
            rxPermissions!!.requestEach(
                *permissions.toTypedArray()
            ).buffer(2).subscribe(Consumer { result: List<Permission> ->
                for (permission in result) {
                    // The first result not granted ends the whole consumer, and later results
                    // in the list are not examined.
                    if (!permission.granted) {

                        // Only the rationale branch logs the user_action event. Both branches log and stop
                        // without answering the callback.
                        if (permission.shouldShowRequestPermissionRationale) {
                            for (name in listOf(permission.name)) {
                                LogUtils.tag("insertCalendar").e("requestPermission onFailure$name")
                                EventReporter.report(
                                    "user_action", listOf(
                                        "null", "redpacketrain_rili_click", "null", "null"
                                    )
                                )
                            }
                            LogUtils.tag("Permissions").e("requestPermission onFailure")
                        } else {
                            for (name in listOf(permission.name)) {
                                LogUtils.tag("insertCalendar").e("requestPermission onFailureWithNeverAsk$name")
                            }
                            LogUtils.tag("Permissions").e("requestPermission onFailureWithNeverAsk")
                        }

                        return@Consumer
                    }
                }
                // Reached only when every requested permission came back granted. From here
                // the checks match the already-granted branch.
                LogUtils.tag("insertCalendar renRain").d("requestPermission onSuccess")
                if (!rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) || !rxPermissions.isGranted(
                        Manifest.permission.READ_CALENDAR
                    )
                ) {

                } else {
                    if (!PermissionHelper.instance.hasPermission(
                            BaseActivity.activity,
                            PermissionHelper.instance.readCalendarPermission()
                        ) || !PermissionHelper.instance.hasPermission(
                            BaseActivity.activity,
                            PermissionHelper.instance.writeCalendarPermission()
                        ) || rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR)
                    ) {


                    } else {
                        if (rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR)
                            || rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR)
                        ) {


                        } else {
                            // 系统仍要求展示权限说明时不添加日历提醒
                            val showread = ActivityCompat.shouldShowRequestPermissionRationale(
                                BaseActivity.activity, Manifest.permission.READ_CALENDAR
                            )
                            val showwrite = ActivityCompat.shouldShowRequestPermissionRationale(
                                BaseActivity.activity, Manifest.permission.WRITE_CALENDAR
                            )
                            if (showread || showwrite) {
                                // Here return@Consumer ends only the subscriber lambda. The
                                // rationale gate still blocks the add with no reply.
                                return@Consumer
                            }
                            // The coroutine body repeats the granted branch's parse, clear, add
                            // and reply steps, with null-safe replies.
                            GlobalScope.launch(Dispatchers.Main) {
                                WVJBWebViewHelper.gameJsonObject = payload(data) ?: run {
                                    callback?.onResult("0")
                                    return@launch
                                }
                                CalendarHelper.instance.clearCalendarEvent(
                                    KueRouter.context,
                                    "【" + KueRouter.context!!.getString(R.string.project_name) + "】超级红包雨，瓜分100万，每天整点不间断！"
                                )
                                var stringDate = ""
                                if (WVJBWebViewHelper.gameJsonObject!!.has("f")) {
                                    stringDate =
                                        WVJBWebViewHelper.gameJsonObject!!.getString("f")
                                }
                                var stringTime = ""
                                if (WVJBWebViewHelper.gameJsonObject!!.has("f1")) {
                                    stringTime =
                                        WVJBWebViewHelper.gameJsonObject!!.getString("f1")
                                }
                                if (stringDate.length > 0) {
                                    if (stringTime.length > 0 && stringDate != "null" && stringTime != "null") {
                                        try {
                                            WVJBWebViewHelper.addCalendarRedRain(
                                                stringDate, stringTime
                                            )
                                            ToastUtils.toast("开启红包雨提醒成功")
                                            EventReporter.report(
                                                "user_action", listOf(
                                                    "null",
                                                    "redpacketrain_rili_click",
                                                    "null",
                                                    "null"
                                                )
                                            )
                                            callback?.onResult("1")
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            callback?.onResult("0")
                                        }

                                    } else {
                                        callback?.onResult("0")
                                    }
                                } else {
                                    callback?.onResult("0")
                                }
                            }
                        }
                    }
                }
            }, Consumer { throwable: Throwable? ->
                LogUtils.tag("Permissions").e("requestPermission onError")
            })

        }
    }
}
