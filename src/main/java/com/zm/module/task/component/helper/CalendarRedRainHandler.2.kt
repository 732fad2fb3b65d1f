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
import com.zm.module.task.component.view.ZmX5WebView
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Web bridge handler that adds a red-rain calendar reminder. It answers "1" only after the
 * reminder is added, and "0" when the date or time is missing or adding it throws.
 */
object CalendarRedRainHandler : ZmX5WebView.WVJBHandler<Any, Any> {
    override
    fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>?) {
        //判断手机权限
        val activity = KueRouter.context
        // Without a router context there is nothing to request permissions on, so the callback is
        // never answered.
        activity ?: return
        var rxPermissions = RxPermissions(activity)
//        开始提醒权限
        val some_permissions = arrayOf(
            Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR
        )

        // This event is logged on every call, before any permission check. It is logged again on
        // success and on a non-permanent denial.
        b.a.a(
            "user_action", listOf(
                "null", "redpacketrain_rili_click", "null", "null"
            )
        )
        // Only calendar permissions not yet granted are requested, so a user who already granted
        // both sees no dialog.
        val permissions: MutableList<String> = ArrayList()
        for (permission in some_permissions) {
            if (!rxPermissions.isGranted(permission)) {
                permissions.add(permission)
            }
        }
        // All granted: go straight to the reminder checks below without requesting anything.
        if (permissions.isEmpty()) {
            a_2.q("Permissions").d("requestPermission onSuccess")
            a_2.q("insertCalendar renRain").d("requestPermission onSuccess")
            if (!rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) || !rxPermissions.isGranted(
                    Manifest.permission.READ_CALENDAR
                )
            ) {

            } else {
                // Both n0 checks on m0 must pass and READ_CALENDAR must not be revoked before a
                // reminder is added.
                if (!com.bravavik.android.pl.b.m0.n0(
                        BaseActivity.activity,
                        com.bravavik.android.pl.b.m0.F()
                    ) || !com.bravavik.android.pl.b.m0.n0(
                        BaseActivity.activity,
                        com.bravavik.android.pl.b.m0.e0()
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
                            return
                        }
                        // Runs on the main thread, so the toast and the callback happen on the UI
                        // thread.
                        GlobalScope.launch(Dispatchers.Main) {
                            // The shared gameJsonObject is overwritten on every call before "f"
                            // and "f1" are read from it.
                            ZmX5WebViewHelper.gameJsonObject = JSONObject(data.toString())
                            c.i.e(
                                KueRouter.context,
                                "【" + KueRouter.context!!.getString(R.string.project_name) + "】超级红包雨，瓜分100万，每天整点不间断！"
                            )
                            // A missing key leaves the value empty. org.json's getString turns a
                            // JSON null into the text "null", which is why that text is rejected
                            // below.
                            var stringDate = ""
                            if (ZmX5WebViewHelper.gameJsonObject!!.has("f")) {
                                stringDate = ZmX5WebViewHelper.gameJsonObject!!.getString("f")
                            }
                            var stringTime = ""
                            if (ZmX5WebViewHelper.gameJsonObject!!.has("f1")) {
                                stringTime = ZmX5WebViewHelper.gameJsonObject!!.getString("f1")
                            }
                            // Both date and time must be present and non-null, otherwise the page
                            // gets "0" and no reminder is added.
                            if (stringDate.length > 0) {
                                if (stringTime.length > 0 && stringDate != "null" && stringTime != "null") {
                                    try {
                                        ZmX5WebViewHelper.addCalendarRedRain(
                                            stringDate, stringTime
                                        )
                                        ToastUtils.toast("开启红包雨提醒成功")
                                        b.a.a(
                                            "user_action", listOf(
                                                "null",
                                                "redpacketrain_rili_click",
                                                "null",
                                                "null"
                                            )
                                        )
                                        // "1" is sent only after addCalendarRedRain returns
                                        // without throwing.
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
            // requestEach emits one result per requested permission and then completes. At most
            // two are requested, so buffer(2) delivers them all as one list before any decision is
            // made.
            rxPermissions!!.requestEach(
                *permissions.toTypedArray()
            ).buffer(2).subscribe(Consumer { result: List<com.bravavik.android.gf.a_2> ->
                for (permission in result) {
                    // The first result whose b is false ends the whole consumer, and later results
                    // in the list are not examined.
                    if (!permission.b) {

                        // Only the c branch logs the user_action event. Both branches log and stop
                        // without answering the callback.
                        if (permission.c) {
                            for (name in listOf(permission.a)) {
                                a_2.q("insertCalendar").e("requestPermission onFailure$name")
                                b.a.a(
                                    "user_action", listOf(
                                        "null", "redpacketrain_rili_click", "null", "null"
                                    )
                                )
                            }
                            a_2.q("Permissions").e("requestPermission onFailure")
                        } else {
                            for (name in listOf(permission.a)) {
                                a_2.q("insertCalendar").e("requestPermission onFailureWithNeverAsk$name")
                            }
                            a_2.q("Permissions").e("requestPermission onFailureWithNeverAsk")
                        }

                        // This returns from the consumer lambda, not just the loop, so nothing
                        // below runs after a denial.
                        return@Consumer
                    }
                }
                // Reached only when every requested permission came back with b true. From here
                // the checks match the already-granted branch.
                a_2.q("insertCalendar renRain").d("requestPermission onSuccess")
                if (!rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) || !rxPermissions.isGranted(
                        Manifest.permission.READ_CALENDAR
                    )
                ) {

                } else {
                    if (!com.bravavik.android.pl.b.m0.n0(
                            BaseActivity.activity,
                            com.bravavik.android.pl.b.m0.F()
                        ) || !com.bravavik.android.pl.b.m0.n0(
                            BaseActivity.activity,
                            com.bravavik.android.pl.b.m0.e0()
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
                                // Ends the subscription callback, not handler(), which has already
                                // returned by the time results arrive.
                                return@Consumer
                            }
                            // Same reminder flow as the already-granted branch.
                            GlobalScope.launch(Dispatchers.Main) {
                                ZmX5WebViewHelper.gameJsonObject = JSONObject(data.toString())
                                c.i.e(
                                    KueRouter.context,
                                    "【" + KueRouter.context!!.getString(R.string.project_name) + "】超级红包雨，瓜分100万，每天整点不间断！"
                                )
                                var stringDate = ""
                                if (ZmX5WebViewHelper.gameJsonObject!!.has("f")) {
                                    stringDate =
                                        ZmX5WebViewHelper.gameJsonObject!!.getString("f")
                                }
                                var stringTime = ""
                                if (ZmX5WebViewHelper.gameJsonObject!!.has("f1")) {
                                    stringTime =
                                        ZmX5WebViewHelper.gameJsonObject!!.getString("f1")
                                }
                                if (stringDate.length > 0) {
                                    if (stringTime.length > 0 && stringDate != "null" && stringTime != "null") {
                                        try {
                                            ZmX5WebViewHelper.addCalendarRedRain(
                                                stringDate, stringTime
                                            )
                                            ToastUtils.toast("开启红包雨提醒成功")
                                            b.a.a(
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
                a_2.q("Permissions").e("requestPermission onError")
            })

        }
    }
}
