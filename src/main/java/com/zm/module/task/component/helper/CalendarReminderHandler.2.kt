package com.zm.module.task.component.helper

import android.Manifest
import androidx.core.app.ActivityCompat
import com.bravavik.android.logging.Logger
import com.bravavik.android.permission.PermissionHelper
import com.bravavik.android.utils.CalendarEventHelper
import com.bravavik.android.utils.EventTracker
import com.tbruyelle.rxpermissions3.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.common.utils.ToastUtils
import com.zm.module.task.R
import com.zm.module.task.component.view.ZmX5WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

//自定义handler（拦截web消息）
object CalendarReminderHandler : ZmX5WebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, function: ZmX5WebView.WVJBResponseCallback<Any>) {
        // The whole flow runs only while KueRouter.context is non-null, and RxPermissions is bound
        // to that context.
        KueRouter.context?.apply {
            var permissions = RxPermissions(this)
            // The popup-shown event is tracked on every call, before any permission check.
            EventTracker.instance.track(
                "user_action", listOf(
                    "null", "zz_task_reminderpop_show", "null", "null"
                )
            )
            // Both calendar permissions are needed, and only those not yet granted are requested.
            val hasPermissions = arrayOf(
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR
            )
            val ungrantedPermissions = mutableListOf<String>()
            hasPermissions.indices.forEach { index ->
                if (!permissions.isGranted(hasPermissions[index])) {
                    ungrantedPermissions.add(hasPermissions[index])
                }
            }
            // With everything already granted, no dialog is shown and the reminders are written
            // directly.
            if (ungrantedPermissions.isEmpty()) {
                Logger.tag("Permissions").d("requestPermission onSuccess")
                Logger.tag("insertCalendar").d("requestPermission onSuccess")
                if (permissions.isGranted(Manifest.permission.WRITE_CALENDAR) && permissions.isGranted(
                        Manifest.permission.READ_CALENDAR
                    )
                ) {
                    // Besides the RxPermissions grant, this also requires PermissionHelper to
                    // agree, neither permission to be revoked, and no pending rationale for
                    // either. If any check fails, no events are written.
                    if (PermissionHelper.instance.hasPermission(BaseActivity.activity, PermissionHelper.instance.readCalendarPermissions()) &&
                        PermissionHelper.instance.hasPermission(BaseActivity.activity, PermissionHelper.instance.writeCalendarPermissions()) &&
                        !permissions.isRevoked(Manifest.permission.READ_CALENDAR) &&
                        !permissions.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(
                            BaseActivity.activity, Manifest.permission.READ_CALENDAR
                        ) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(
                            BaseActivity.activity, Manifest.permission.WRITE_CALENDAR
                        )
                    ) {
                        // Any existing events with these three titles are removed before the new
                        // set is added.
                        GlobalScope.launch(Dispatchers.Main) {
                            CalendarEventHelper.instance.deleteEvent(
                                KueRouter.context, "【" + KueRouter.context!!
                                    .getString(R.string.project_name) + "】签到领金币啦!"
                            )
                            CalendarEventHelper.instance.deleteEvent(
                                KueRouter.context, "【" + KueRouter.context!!
                                    .getString(R.string.project_name) + "】手指点一点，奖励轻松得，勤签到快提现"
                            )
                            CalendarEventHelper.instance.deleteEvent(
                                KueRouter.context, "【" + KueRouter.context!!
                                    .getString(R.string.project_name) + "】幸运大转盘，看图猜答案，动手动脑赢金币"
                            )
                            (0..6).forEach { index ->
                                ZmX5WebViewHelper.addCalendarNotify(index)
                                // Each index from 0 to 6 gets an addCalendarNotify call, which
                                // makes seven in all, while addCalendarNotify2 is called only for
                                // index 0.
                                if (index == 0) {
                                    ZmX5WebViewHelper.addCalendarNotify2(index)
                                }
                            }
                            ToastUtils.toast("开启签到通知成功")
                            EventTracker.instance.track(
                                "user_action", listOf(
                                    "null", "zz_task_reminderpop_allow", "null", "null"
                                )
                            )
                            // "1" is sent only after the deletions and additions have run.
                            function.onResult("1")
                        }
                    }
                }
            } else
                permissions.requestEach(*ungrantedPermissions.toTypedArray()).buffer(
                    hasPermissions.size
                ).subscribe({
                    // buffer(hasPermissions.size) hands all results over as one list. When only
                    // one permission was requested, that list holds a single item and is emitted
                    // when the request stream completes.
                    it.forEach { permission ->
                        if (!permission.granted) {
                            // A rationale flag of true means a plain denial and is tracked as a
                            // cancel. False means the user denied with "don't ask again" and is
                            // only logged.
                            if (permission.shouldShowRequestPermissionRationale) {
                                listOf(permission.name).forEach { ungranted ->
                                    Logger.tag("insertCalendar")
                                        .e("requestPermission onFailure$ungranted")
                                    EventTracker.instance.track(
                                        "user_action", listOf(
                                            "null", "zz_task_reminderpop_cancel",
                                            "null", "null"
                                        )
                                    )
                                }
                                Logger.tag("Permissions").e("requestPermission onFailure")
                            } else {
                                listOf(permission.name).forEach { ungranted ->
                                    Logger.tag("insertCalendar")
                                        .e("requestPermission onFailureWithNeverAsk$ungranted")
                                }
                                Logger.tag("Permissions").e("requestPermission onFailureWithNeverAsk")
                            }
                            // The first denied permission ends this callback, so later results are
                            // skipped and no events are written.
                            return@subscribe
                        }
                    }
                    // This point is reached only when every requested permission was granted, and
                    // the same checks as the already-granted path follow.
                    Logger.tag("insertCalendar").d("requestPermission onSuccess")
                    if (permissions.isGranted(Manifest.permission.WRITE_CALENDAR) && permissions.isGranted(
                            Manifest.permission.READ_CALENDAR
                        )
                    ) {
                        if (PermissionHelper.instance.hasPermission(BaseActivity.activity, PermissionHelper.instance.readCalendarPermissions()) &&
                            PermissionHelper.instance.hasPermission(BaseActivity.activity, PermissionHelper.instance.writeCalendarPermissions()) &&
                            !permissions.isRevoked(Manifest.permission.READ_CALENDAR) &&
                            !permissions.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(
                                BaseActivity.activity, Manifest.permission.READ_CALENDAR
                            ) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(
                                BaseActivity.activity, Manifest.permission.WRITE_CALENDAR
                            )
                        ) {
                            // Same order as the already-granted path: delete the three titled
                            // events, then add the seven reminders plus the extra one for index 0.
                            GlobalScope.launch(Dispatchers.Main) {
                                CalendarEventHelper.instance.deleteEvent(
                                    KueRouter.context, "【" + KueRouter.context!!
                                        .getString(R.string.project_name) + "】签到领金币啦!"
                                )
                                CalendarEventHelper.instance.deleteEvent(
                                    KueRouter.context, "【" + KueRouter.context!!
                                        .getString(R.string.project_name) + "】手指点一点，奖励轻松得，勤签到快提现"
                                )
                                CalendarEventHelper.instance.deleteEvent(
                                    KueRouter.context, "【" + KueRouter.context!!
                                        .getString(R.string.project_name) + "】幸运大转盘，看图猜答案，动手动脑赢金币"
                                )
                                (0..6).forEach { index ->
                                    ZmX5WebViewHelper.addCalendarNotify(index)
                                    if (index == 0) {
                                        ZmX5WebViewHelper.addCalendarNotify2(index)
                                    }
                                }
                                ToastUtils.toast("开启签到通知成功")
                                EventTracker.instance.track(
                                    "user_action", listOf(
                                        "null", "zz_task_reminderpop_allow", "null", "null"
                                    )
                                )
                                function.onResult("1")
                            }
                        }
                    }
                }, { Logger.tag("Permissions").e("requestPermission onError") })
        }
    }
}
