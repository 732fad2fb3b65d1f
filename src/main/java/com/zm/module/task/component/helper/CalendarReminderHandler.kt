/*
 * Handles a web page's request to turn on calendar reminders, for either of two bridge callback
 * types, using the same flow in both. Each call reports a show event, finds which of the two
 * calendar permissions are missing, and either proceeds at once or asks the user for them. To
 * proceed, every grant and rationale check must pass. It then, on the main thread, clears three
 * titled calendar events, adds the reminder events, shows a toast, reports an allow event and
 * answers the page with "1". A denial, a failed check or a null context sends no answer at all.
 */
package com.zm.module.task.component.helper

import android.Manifest
import androidx.core.app.ActivityCompat
import com.zm.common.utils.LogUtils
import com.bravavik.android.permission.PermissionHelper
import com.bravavik.android.util.CalendarHelper
import com.bravavik.android.prefkeys.EventReporter
import com.tbruyelle.rxpermissions3.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.common.utils.ToastUtils
import com.zm.module.task.R
import com.zm.module.task.component.view.ZmX5WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * As an object, one instance serves both bridge types, and it keeps no fields, so each call starts
 * from fresh permission checks.
 */
object CalendarReminderHandler : WVJBWebView.WVJBHandler<Any, Any>, ZmX5WebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        // All work is scoped to KueRouter.context, which becomes this inside apply and is handed
        // to RxPermissions. When the context is null the handler returns without reporting an
        // event or answering the page.
        KueRouter.context?.apply {
            val rxPermission = RxPermissions(this)
            // The show event is reported before any permission check, so it is counted on every
            // call that has a context, including calls that end in a denial.
            EventReporter.report(
                "user_action",
                listOf("null", "zz_task_reminderpop_show", "null", "null")
            )
            val localPremission = arrayOf(
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR
            )
            // Keeps only the permissions not yet granted, in the order of localPremission.
            // Example: if READ_CALENDAR is granted and WRITE_CALENDAR is not, the list is
            // [WRITE_CALENDAR], and only that one is requested in the else branch.
            val needRequestPermissions = ArrayList<String>().apply {
                localPremission.forEach {
                    if (!rxPermission.isGranted(it)) {
                        add(it)
                    }
                }
            }
            if (needRequestPermissions.isEmpty()) {
                LogUtils.tag("Permissions")
                    .d("requestPermission onSuccess")
                LogUtils.tag("insertCalendar").d("requestPermission onSuccess")
                // Both grants are checked again even though an empty list already implies them. If
                // this or the next condition fails, nothing is scheduled and the page gets no
                // answer.
                if (rxPermission.isGranted(Manifest.permission.WRITE_CALENDAR) &&
                    rxPermission.isGranted(Manifest.permission.READ_CALENDAR)
                ) {
                    PermissionHelper.instance.apply {
                        // Every condition must hold: the helper's own grant checks pass, neither
                        // permission is revoked by policy, and no rationale is pending for either.
                        // ActivityCompat reports a rationale only for a permission that was denied
                        // without the never-ask choice, so a granted pair passes these last two
                        // tests.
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
                            // The coroutine runs on the main dispatcher, so the calendar calls,
                            // the toast and the bridge callback all happen on the main thread.
                            GlobalScope.launch(Dispatchers.Main) {
                                // The three clears run before any reminder is added, so they
                                // cannot remove events added later in this same call. Each title
                                // is the project_name string in 【】 brackets followed by fixed
                                // text. The !! assumes the context is still set when the coroutine
                                // runs.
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
                                // addLuckyWheelNotify is added once, for day 0 only.
                                for (day in 0..6) {
                                    WVJBWebViewHelper.addCalendarNotify(day)
                                    if (day == 0) {
                                        WVJBWebViewHelper.addLuckyWheelNotify(day)
                                    }
                                }
                                // The toast, the allow event and the result are reached only after
                                // every add call has returned.
                                ToastUtils.toast("开启签到通知成功")
                                EventReporter.report(
                                    "user_action",
                                    listOf("null", "zz_task_reminderpop_allow", "null", "null")
                                )
                                // "1" is the only value this handler ever sends back to the page.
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
                                // requestEach emits one result per requested name, and
                                // buffer(localPremission.size) groups up to two of them so this
                                // lambda sees them as one list. The loop stops at the first denied
                                // permission: return@subscribe leaves the whole lambda, so later
                                // entries and the success path are skipped and the page gets no
                                // answer.
                                if (!permission.granted) {
                                    // A true rationale flag on a denied permission means the user
                                    // refused this time but can still be asked again. This is the
                                    // only case that reports the cancel event.
                                    if (permission.shouldShowRequestPermissionRationale) {
                                        listOf(permission.name).forEach {
                                            LogUtils.tag("insertCalendar").e("requestPermission onFailure$it")
                                            EventReporter.report(
                                                "user_action",
                                                listOf("null", "zz_task_reminderpop_cancel", "null", "null")
                                            )
                                        }
                                        LogUtils.tag("Permissions").e("requestPermission onFailure")
                                    } else {
                                        // A false rationale flag on a denied permission means
                                        // never-ask is set, so the system dialog will not appear
                                        // again. This case is only logged and reports no event.
                                        listOf(permission.name).forEach {
                                            LogUtils.tag("insertCalendar").e("requestPermission onFailureWithNeverAsk$it")
                                        }
                                        LogUtils.tag("Permissions").e("requestPermission onFailureWithNeverAsk")
                                        return@subscribe
                                    }
                                    return@subscribe
                                }
                            }
                            // Reached only when every result in the list was granted. The same
                            // checks and scheduling as in the already-granted path follow, so a
                            // change to one copy must be made in the other.
                            LogUtils.tag("insertCalendar").d("requestPermission onSuccess")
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
                                                    WVJBWebViewHelper.addLuckyWheelNotify(day)
                                                }
                                            }
                                            ToastUtils.toast("开启签到通知成功")
                                            EventReporter.report(
                                                "user_action",
                                                listOf("null", "zz_task_reminderpop_allow", "null", "null")
                                            )
                                            // This is the same "1" result as in the
                                            // already-granted path, sent only after the permission
                                            // dialog succeeded and all checks passed.
                                            callback.onResult("1")
                                        }
                                    }
                                }
                            }
                        },
                        { LogUtils.tag("Permissions").e("requestPermission onError") }
                    )
            }
        }
    }

    //自定义handler（拦截web消息）
    override fun handler(data: Any, function: ZmX5WebView.WVJBResponseCallback<Any>) {
        // Same flow as the WVJBWebView handler, answering through ZmX5WebView's callback instead.
        // Titles, days and reported events here must be kept in step with that handler.
        KueRouter.context?.apply {
            var permissions = RxPermissions(this)
            EventReporter.report(
                "user_action", listOf(
                    "null", "zz_task_reminderpop_show", "null", "null"
                )
            )
            val hasPermissions = arrayOf(
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR
            )
            val ungrantedPermissions = mutableListOf<String>()
            // Walks the array by index. The result holds the missing permissions in array order,
            // just as needRequestPermissions does in the other handler.
            hasPermissions.indices.forEach { index ->
                if (!permissions.isGranted(hasPermissions[index])) {
                    ungrantedPermissions.add(hasPermissions[index])
                }
            }
            if (ungrantedPermissions.isEmpty()) {
                LogUtils.tag("Permissions").d("requestPermission onSuccess")
                LogUtils.tag("insertCalendar").d("requestPermission onSuccess")
                if (permissions.isGranted(Manifest.permission.WRITE_CALENDAR) && permissions.isGranted(
                        Manifest.permission.READ_CALENDAR
                    )
                ) {
                    // Calls PermissionHelper.instance directly instead of inside apply. The six
                    // conditions and their order match the first handler, and if any of them
                    // fails, no answer is sent.
                    if (PermissionHelper.instance.hasPermission(BaseActivity.activity, PermissionHelper.instance.readCalendarPermission()) &&
                        PermissionHelper.instance.hasPermission(BaseActivity.activity, PermissionHelper.instance.writeCalendarPermission()) &&
                        !permissions.isRevoked(Manifest.permission.READ_CALENDAR) &&
                        !permissions.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(
                            BaseActivity.activity, Manifest.permission.READ_CALENDAR
                        ) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(
                            BaseActivity.activity, Manifest.permission.WRITE_CALENDAR
                        )
                    ) {
                        // On the main dispatcher, the three clears come first, then the adds for
                        // days 0 to 6, then the toast, the allow event and the "1" result.
                        GlobalScope.launch(Dispatchers.Main) {
                            CalendarHelper.instance.clearCalendarEvent(
                                KueRouter.context, "【" + KueRouter.context!!
                                    .getString(R.string.project_name) + "】签到领金币啦!"
                            )
                            CalendarHelper.instance.clearCalendarEvent(
                                KueRouter.context, "【" + KueRouter.context!!
                                    .getString(R.string.project_name) + "】手指点一点，奖励轻松得，勤签到快提现"
                            )
                            CalendarHelper.instance.clearCalendarEvent(
                                KueRouter.context, "【" + KueRouter.context!!
                                    .getString(R.string.project_name) + "】幸运大转盘，看图猜答案，动手动脑赢金币"
                            )
                            (0..6).forEach { index ->
                                WVJBWebViewHelper.addCalendarNotify(index)
                                // Each index from 0 to 6 gets an addCalendarNotify call, which
                                // makes seven in all, while addLuckyWheelNotify is called only for
                                // index 0.
                                if (index == 0) {
                                    WVJBWebViewHelper.addLuckyWheelNotify(index)
                                }
                            }
                            ToastUtils.toast("开启签到通知成功")
                            EventReporter.report(
                                "user_action", listOf(
                                    "null", "zz_task_reminderpop_allow", "null", "null"
                                )
                            )
                            function.onResult("1")
                        }
                    }
                }
            } else
                permissions.requestEach(*ungrantedPermissions.toTypedArray()).buffer(
                    hasPermissions.size
                ).subscribe({
                    // The else has no braces, so the whole requestEach chain is its single
                    // statement. forEach is inline, so return@subscribe inside it exits the lambda
                    // given to subscribe, not just the current iteration, and one denial ends the
                    // handling.
                    it.forEach { permission ->
                        if (!permission.granted) {
                            // The rationale flag separates a plain refusal, which reports the
                            // cancel event, from a never-ask refusal, which is only logged.
                            if (permission.shouldShowRequestPermissionRationale) {
                                listOf(permission.name).forEach { ungranted ->
                                    LogUtils.tag("insertCalendar")
                                        .e("requestPermission onFailure$ungranted")
                                    EventReporter.report(
                                        "user_action", listOf(
                                            "null", "zz_task_reminderpop_cancel",
                                            "null", "null"
                                        )
                                    )
                                }
                                LogUtils.tag("Permissions").e("requestPermission onFailure")
                            } else {
                                listOf(permission.name).forEach { ungranted ->
                                    LogUtils.tag("insertCalendar")
                                        .e("requestPermission onFailureWithNeverAsk$ungranted")
                                }
                                LogUtils.tag("Permissions").e("requestPermission onFailureWithNeverAsk")
                            }
                            // This sits after both branches, so a denial with or without never-ask
                            // ends here in the same way, with no callback.
                            return@subscribe
                        }
                    }
                    // Reached only if no permission in the buffered list was denied.
                    LogUtils.tag("insertCalendar").d("requestPermission onSuccess")
                    if (permissions.isGranted(Manifest.permission.WRITE_CALENDAR) && permissions.isGranted(
                            Manifest.permission.READ_CALENDAR
                        )
                    ) {
                        if (PermissionHelper.instance.hasPermission(BaseActivity.activity, PermissionHelper.instance.readCalendarPermission()) &&
                            PermissionHelper.instance.hasPermission(BaseActivity.activity, PermissionHelper.instance.writeCalendarPermission()) &&
                            !permissions.isRevoked(Manifest.permission.READ_CALENDAR) &&
                            !permissions.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(
                                BaseActivity.activity, Manifest.permission.READ_CALENDAR
                            ) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(
                                BaseActivity.activity, Manifest.permission.WRITE_CALENDAR
                            )
                        ) {
                            GlobalScope.launch(Dispatchers.Main) {
                                CalendarHelper.instance.clearCalendarEvent(
                                    KueRouter.context, "【" + KueRouter.context!!
                                        .getString(R.string.project_name) + "】签到领金币啦!"
                                )
                                CalendarHelper.instance.clearCalendarEvent(
                                    KueRouter.context, "【" + KueRouter.context!!
                                        .getString(R.string.project_name) + "】手指点一点，奖励轻松得，勤签到快提现"
                                )
                                CalendarHelper.instance.clearCalendarEvent(
                                    KueRouter.context, "【" + KueRouter.context!!
                                        .getString(R.string.project_name) + "】幸运大转盘，看图猜答案，动手动脑赢金币"
                                )
                                (0..6).forEach { index ->
                                    WVJBWebViewHelper.addCalendarNotify(index)
                                    if (index == 0) {
                                        WVJBWebViewHelper.addLuckyWheelNotify(index)
                                    }
                                }
                                ToastUtils.toast("开启签到通知成功")
                                EventReporter.report(
                                    "user_action", listOf(
                                        "null", "zz_task_reminderpop_allow", "null", "null"
                                    )
                                )
                                // Only this result and the one in the already-granted path ever
                                // answer the page.
                                function.onResult("1")
                            }
                        }
                    }
                }, { LogUtils.tag("Permissions").e("requestPermission onError") })
        }
    }
}
