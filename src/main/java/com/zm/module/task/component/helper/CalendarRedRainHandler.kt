package com.zm.module.task.component.helper

import android.Manifest
import androidx.core.app.ActivityCompat
import com.bravavik.android.hh.b
import com.bravavik.android.hh.c
import com.bravavik.android.kl.a_2
import com.tbruyelle.rxpermissions3.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.common.utils.ToastUtils
import com.zm.module.task.R
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * JS bridge handler that adds a calendar reminder. It replies "1" on success and "0" on failure.
 * Early returns, denied permissions and request errors send no reply at all.
 */
object CalendarRedRainHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        // Without a router context nothing runs and the callback is never called.
        val context = KueRouter.context ?: return
        val rxPermissions = RxPermissions(context)
        b.a.a("user_action", listOf("null", "redpacketrain_rili_click", "null", "null"))
        val calendarPermission = arrayOf(
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CALENDAR
        )
        // Only permissions not yet granted are requested. An empty list means both calendar
        // permissions are held, so no dialog is shown.
        val permissionRequestList: MutableList<String> = ArrayList()
        calendarPermission.forEach {
            if (!rxPermissions.isGranted(it)) {
                permissionRequestList.add(it)
            }
        }
        if (permissionRequestList.isEmpty()) {
            a_2.q("Permissions").d("requestPermission onSuccess")
            a_2.q("insertCalendar renRain").d("requestPermission onSuccess")
            if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR)
                && rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)
            ) {
                if (com.bravavik.android.pl.b.m0.n0(BaseActivity.activity, com.bravavik.android.pl.b.m0.F()) &&
                    com.bravavik.android.pl.b.m0.n0(BaseActivity.activity, com.bravavik.android.pl.b.m0.e0())
                ) {

                    // These early returns end the call silently, so the page gets no result.
                    if (rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR)
                        || rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR)
                    ) {
                        return
                    } else {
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
                    // Runs on the main thread. The payload replaces the shared gameJsonObject, so
                    // later readers see this call's data.
                    GlobalScope.launch(Dispatchers.Main) {
                        WVJBWebViewHelper.gameJsonObject = JSONObject(data.toString())
                        c.i.e(
                            KueRouter.context,
                            "【${KueRouter.context!!.getString(R.string.project_name)}】超级红包雨，瓜分100万，每天整点不间断！"
                        )
                        // A missing key becomes "". A JSON null comes back from getString as the
                        // text "null", e.g. {"f":null} gives "null", hence the extra checks below.
                        val f =
                            if (WVJBWebViewHelper.gameJsonObject.has("f")) WVJBWebViewHelper.gameJsonObject.getString(
                                "f"
                            ) else ""
                        val f1 =
                            if (WVJBWebViewHelper.gameJsonObject.has("f1")) WVJBWebViewHelper.gameJsonObject.getString(
                                "f1"
                            ) else ""
                        if (f.isNotEmpty()) {
                            // Both values must be present and not "null" before the reminder is
                            // added; otherwise the reply is "0".
                            if (f1.isNotEmpty() && f != "null" && f1 != "null") {
                                // A failure while adding the reminder is reported as "0" instead
                                // of propagating out of the coroutine.
                                try {
                                    WVJBWebViewHelper.addCalendarRedRain(f, f1)
                                    ToastUtils.toast("开启红包雨提醒成功")
                                    b.a.a(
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
            // buffer(calendarPermission.size) groups up to two results into one list, so the loop
            // below sees every requested permission in one pass.
            rxPermissions.requestEach(*permissionRequestList.toTypedArray())
                .buffer(calendarPermission.size)
                .subscribe(Consumer { permissions ->
                    for (permission in permissions) {
                        // The first denied permission ends the handling with no reply. If the
                        // rationale flag is set, the user can still be asked again; if not, it is
                        // logged as never-ask.
                        if (!permission.granted) {
                            if (permission.shouldShowRequestPermissionRationale) {
                                listOf(permission.name).forEach {
                                    a_2.q("insertCalendar").e("requestPermission onFailure$it")
                                    b.a.a(
                                        "user_action", listOf(
                                            "null", "redpacketrain_rili_click",
                                            "null", "null"
                                        )
                                    )
                                }
                                a_2.q("Permissions").e("requestPermission onFailure")
                            } else {
                                listOf(permission.name).forEach {
                                    a_2.q("insertCalendar").e("requestPermission onFailureWithNeverAsk$it")
                                }
                                a_2.q("Permissions").e("requestPermission onFailureWithNeverAsk")
                            }
                            return@Consumer
                        }
                    }
                    // every requested permission was granted
                    a_2.q("insertCalendar renRain").d("requestPermission onSuccess")
                    // Repeats every check of the already-granted path in one condition, since the
                    // grant result alone does not cover these other conditions.
                    if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR)
                        && rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)
                        && com.bravavik.android.pl.b.m0.n0(BaseActivity.activity, com.bravavik.android.pl.b.m0.F())
                        && com.bravavik.android.pl.b.m0.n0(BaseActivity.activity, com.bravavik.android.pl.b.m0.e0())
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
                        // Same body as the already-granted path above; both must be kept in step.
                        GlobalScope.launch(Dispatchers.Main) {
                            WVJBWebViewHelper.gameJsonObject = JSONObject(data.toString())
                            c.i.e(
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
                            if (f.isNotEmpty()) {
                                if (f1.isNotEmpty() && f != "null" && f1 != "null") {
                                    try {
                                        WVJBWebViewHelper.addCalendarRedRain(f, f1)
                                        ToastUtils.toast("开启红包雨提醒成功")
                                        b.a.a(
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
                    // A request error is only logged; the callback is not called.
                    a_2.q("Permissions").e("requestPermission onError")
                })
        }
    }
}
