package com.zm.module.task.component.helper

import android.Manifest
import androidx.core.app.ActivityCompat
import com.bravavik.android.log.Logger
import com.bravavik.android.permission.PermissionHelper
import com.bravavik.android.util.CalendarHelper
import com.bravavik.android.util.EventReporter
import com.tbruyelle.rxpermissions3.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.common.utils.ToastUtils
import com.zm.module.task.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Bridge handler that obtains calendar read and write permission, replaces the sign-in reminder
 * events, and replies "1" once they are written.
 */
object CalendarReminderHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        // With no KueRouter.context nothing runs and no reply is sent.
        KueRouter.context?.apply {
            val rxPermission = RxPermissions(this)
            // The popup-show event is reported on every call, before any permission check.
            EventReporter.instance.report(
                "user_action",
                listOf("null", "zz_task_reminderpop_show", "null", "null")
            )
            val localPremission = arrayOf(
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR
            )
            // Collects only the permissions not yet granted. An empty list means no dialog is
            // needed and the events are written straight away.
            val needRequestPermissions = ArrayList<String>().apply {
                localPremission.forEach {
                    if (!rxPermission.isGranted(it)) {
                        add(it)
                    }
                }
            }
            if (needRequestPermissions.isEmpty()) {
                Logger.tag("Permissions")
                    .d("requestPermission onSuccess")
                Logger.tag("insertCalendar").d("requestPermission onSuccess")
                if (rxPermission.isGranted(Manifest.permission.WRITE_CALENDAR) &&
                    rxPermission.isGranted(Manifest.permission.READ_CALENDAR)
                ) {
                    // Besides the RxPermissions grant, both permissions must pass PermissionHelper
                    // against BaseActivity.activity, must not be revoked by policy, and must not
                    // need a rationale. If any check fails, nothing is written and no reply is
                    // sent.
                    PermissionHelper.instance.apply {
                        if (
                            hasPermission(BaseActivity.activity, readCalendarPermission()) &&
                            hasPermission(BaseActivity.activity, writeCalendarPermission()) &&
                            !rxPermission.isRevoked(Manifest.permission.READ_CALENDAR) &&
                            !rxPermission.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(
                                BaseActivity.activity,
                                Manifest.permission.READ_CALENDAR
                            ) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(
                                BaseActivity.activity,
                                Manifest.permission.WRITE_CALENDAR
                            )
                        ) {
                            // Runs on the main thread. Events with these three titles, built from
                            // the project_name string, are cleared before any new reminder is
                            // added.
                            GlobalScope.launch(Dispatchers.Main) {
                                CalendarHelper.instance.clearCalendarEvent(
                                    KueRouter.context,
                                    "【${KueRouter.context!!.getString(R.string.project_name)}】签到领金币啦!"
                                )
                                CalendarHelper.instance.clearCalendarEvent(
                                    KueRouter.context,
                                    "【${KueRouter.context!!.getString(R.string.project_name)}】手指点一点，奖励轻松得，勤签到快提现"
                                )
                                CalendarHelper.instance.clearCalendarEvent(
                                    KueRouter.context,
                                    "【${KueRouter.context!!.getString(R.string.project_name)}】幸运大转盘，看图猜答案，动手动脑赢金币"
                                )
                                // Seven addCalendarNotify calls for days 0 through 6.
                                // addCalendarNotify2 is added once, for day 0 only.
                                for (day in 0..6) {
                                    WVJBWebViewHelper.addCalendarNotify(day)
                                    if (day == 0) {
                                        WVJBWebViewHelper.addCalendarNotify2(day)
                                    }
                                }
                                ToastUtils.toast("开启签到通知成功")
                                EventReporter.instance.report(
                                    "user_action",
                                    listOf("null", "zz_task_reminderpop_allow", "null", "null")
                                )
                                // "1" is only sent after all clearing and adding has finished.
                                callback.onResult("1")
                            }
                        }
                    }
                }
            } else {
                /*需要时间写入系统日历 动态授权权限*/
                rxPermission.requestEach(*needRequestPermissions.toTypedArray())
                    .buffer(localPremission.size)
                    .subscribe(
                        { permissionList ->
                            for (permission in permissionList) {
                                // The first denied permission ends handling and leaves the
                                // calendar untouched. If a rationale would show, the user just
                                // declined, so the cancel event is reported. Otherwise it counts
                                // as never-ask-again and is only logged.
                                if (!permission.granted) {
                                    if (permission.shouldShowRequestPermissionRationale) {
                                        listOf(permission.name).forEach {
                                            Logger.tag("insertCalendar").e("requestPermission onFailure$it")
                                            EventReporter.instance.report(
                                                "user_action",
                                                listOf("null", "zz_task_reminderpop_cancel", "null", "null")
                                            )
                                        }
                                        Logger.tag("Permissions").e("requestPermission onFailure")
                                    } else {
                                        listOf(permission.name).forEach {
                                            Logger.tag("insertCalendar").e("requestPermission onFailureWithNeverAsk$it")
                                        }
                                        Logger.tag("Permissions").e("requestPermission onFailureWithNeverAsk")
                                        return@subscribe
                                    }
                                    return@subscribe
                                }
                            }
                            // Reached only when every permission in the buffered batch was
                            // granted. From here the checks and writes match the already-granted
                            // path.
                            Logger.tag("insertCalendar").d("requestPermission onSuccess")
                            if (rxPermission.isGranted(Manifest.permission.WRITE_CALENDAR) &&
                                rxPermission.isGranted(Manifest.permission.READ_CALENDAR)
                            ) {
                                PermissionHelper.instance.apply {
                                    if (
                                        hasPermission(BaseActivity.activity, readCalendarPermission()) &&
                                        hasPermission(BaseActivity.activity, writeCalendarPermission()) &&
                                        !rxPermission.isRevoked(Manifest.permission.READ_CALENDAR) &&
                                        !rxPermission.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                                        !ActivityCompat.shouldShowRequestPermissionRationale(
                                            BaseActivity.activity,
                                            Manifest.permission.READ_CALENDAR
                                        ) &&
                                        !ActivityCompat.shouldShowRequestPermissionRationale(
                                            BaseActivity.activity,
                                            Manifest.permission.WRITE_CALENDAR
                                        )
                                    ) {
                                        // Same order as the already-granted path: clear the three
                                        // titled events, add seven daily reminders plus one extra
                                        // for day 0, then report allow and reply "1".
                                        GlobalScope.launch(Dispatchers.Main) {
                                            CalendarHelper.instance.clearCalendarEvent(
                                                KueRouter.context,
                                                "【${KueRouter.context!!.getString(R.string.project_name)}】签到领金币啦!"
                                            )
                                            CalendarHelper.instance.clearCalendarEvent(
                                                KueRouter.context,
                                                "【${KueRouter.context!!.getString(R.string.project_name)}】手指点一点，奖励轻松得，勤签到快提现"
                                            )
                                            CalendarHelper.instance.clearCalendarEvent(
                                                KueRouter.context,
                                                "【${KueRouter.context!!.getString(R.string.project_name)}】幸运大转盘，看图猜答案，动手动脑赢金币"
                                            )
                                            for (day in 0..6) {
                                                WVJBWebViewHelper.addCalendarNotify(day)
                                                if (day == 0) {
                                                    WVJBWebViewHelper.addCalendarNotify2(day)
                                                }
                                            }
                                            ToastUtils.toast("开启签到通知成功")
                                            EventReporter.instance.report(
                                                "user_action",
                                                listOf("null", "zz_task_reminderpop_allow", "null", "null")
                                            )
                                            callback.onResult("1")
                                        }
                                    }
                                }
                            }
                        },
                        { Logger.tag("Permissions").e("requestPermission onError") }
                    )
            }
        }
    }
}
