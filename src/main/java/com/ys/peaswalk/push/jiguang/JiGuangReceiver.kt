/*
 * Receives JPush callbacks. Tag, alias, check-tag and mobile-number results go to
 * TagAliasOperatorHelper before the default handling, and most other events are only logged.
 * Opening a notification is the one callback that navigates: its extras JSON decides between
 * pushJumpRouterByUrl, when a jumpUri is present, and a plain launch of MainActivity. Custom
 * messages are logged and then passed to processCustomMessage. Clicks on notification action
 * buttons are matched on their action extra and logged.
 */
package com.ys.peaswalk.push.jiguang

import android.content.Context
import android.content.Intent
import android.util.Log

import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.zm.common.utils.LogUtils
import com.ys.peaswalk.MainActivity
import com.ys.peaswalk.push.pushJumpRouterByUrl
import com.zm.common.BaseApplication

import org.json.JSONObject

class JiGuangReceiver : JPushMessageReceiver() {
    private val TAG: String = "JiGuangReceiver"

    override fun onAliasOperatorResult(
        context: Context,
        jPushMessage: JPushMessage
    ) {
        // The helper gets the result first, then the default handling runs.
        TagAliasOperatorHelper.getInstance()
            .onAliasOperatorResult(
                context,
                jPushMessage
            )
        super.onAliasOperatorResult(
            context,
            jPushMessage
        )
    }

    override fun onCheckTagOperatorResult(
        context: Context,
        jPushMessage: JPushMessage
    ) {
        TagAliasOperatorHelper.getInstance()
            .onCheckTagOperatorResult(
                context,
                jPushMessage
            )
        super.onCheckTagOperatorResult(
            context,
            jPushMessage
        )
    }

    override fun onCommandResult(
        context: Context,
        cmdMessage: CmdMessage
    ) {
        Log.e(TAG, "[onCommandResult] $cmdMessage")
    }

    override fun onConnected(
        context: Context,
        isConnected: Boolean
    ) {
        Log.e(TAG, "[onConnected] $isConnected")
    }

    override fun onMessage(
        context: Context,
        customMessage: CustomMessage
    ) {
        Log.e(TAG, "[onMessage] $customMessage")
        processCustomMessage(
            context,
            customMessage
        )
    }

    override fun onMobileNumberOperatorResult(
        context: Context,
        jPushMessage: JPushMessage
    ) {
        TagAliasOperatorHelper.getInstance()
            .onMobileNumberOperatorResult(
                context,
                jPushMessage
            )
        super.onMobileNumberOperatorResult(
            context,
            jPushMessage
        )
    }

    /**
     * @param isOn    用户当前推送通知是否打开
     * @param source  获取用户通知状态的时机
     */
    override fun onNotificationSettingsCheck(
        context: Context,
        isOn: Boolean, source: Int
    ) {
        super.onNotificationSettingsCheck(
            context,
            isOn,
            source
        )
        Log.e(
            TAG,
            "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source
        )
    }


    override fun onMultiActionClicked(
        context: Context,
        intent: Intent
    ) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮")
        val bundle = intent.extras
        // A missing action extra is logged and the method returns early.
        val nActionExtra = bundle!!.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA")
        if (nActionExtra == null) {
            Log.d(
                TAG,
                "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null"
            )
            return
        }
        // Only logs: none of the three known values nor the fallback starts anything.
        when (nActionExtra) {
            "my_extra1" -> {
                Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一")
            }
            "my_extra2" -> {
                Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二")
            }
            "my_extra3" -> {
                Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三")
            }
            else -> {
                Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义")
            }
        }
    }


    private fun processCustomMessage(
        context: Context,
        customMessage: CustomMessage?
    ) {
    }

    override fun onNotifyMessageArrived(
        context: Context,
        message: NotificationMessage
    ) {
        Log.e(
            TAG,
            "[onNotifyMessageArrived] $message"
        )
    }

    /**
     * 用户点击后触发
     */
    override fun onNotifyMessageOpened(
        context: Context,
        message: NotificationMessage
    ) {
        Log.e(
            TAG,
            "[onNotifyMessageOpened] $message"
        )
        // Null or empty extras lead to a plain launch. For example, {"jumpUri":"x"} goes to
        // pushJumpRouterByUrl, while {"a":1} starts MainActivity with no route.
        val extras: String? = message.notificationExtras
        try {
            if (extras != null && extras.isNotEmpty()) {
                val extrasJSO = JSONObject(extras)
                if (extrasJSO.has("jumpUri")) {
                    pushJumpRouterByUrl(context, extrasJSO)
                } else {
                    val mainintent =
                        Intent(
                            BaseApplication.app,
                            MainActivity::class.java
                        )
                    // NEW_TASK is needed because the application context is not an Activity.
                    mainintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    BaseApplication.app.startActivity(mainintent)
                }
            } else {
                val mainintent =
                    Intent(
                        BaseApplication.app,
                        MainActivity::class.java
                    )
                mainintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                BaseApplication.app.startActivity(mainintent)
            }
        } catch (e: Exception) {
            // Any exception, such as malformed extras JSON or a launch failure, is logged and
            // swallowed, so nothing is opened and the receiver does not crash.
            e.printStackTrace()
            LogUtils.tag(TAG).e(e)
        }
    }

    override fun onNotifyMessageDismiss(
        context: Context,
        message: NotificationMessage
    ) {
        Log.e(
            TAG,
            "[onNotifyMessageDismiss] $message"
        )
    }

    override fun onRegister(
        context: Context,
        registrationId: String
    ) {
        // The registration id is only logged; this receiver does not store it.
        Log.e(
            TAG,
            "[onRegister] $registrationId"
        )
    }

    override fun onTagOperatorResult(
        context: Context,
        jPushMessage: JPushMessage
    ) {
        // Same forwarding order as the alias and mobile-number results.
        TagAliasOperatorHelper.getInstance()
            .onTagOperatorResult(
                context,
                jPushMessage
            )
        super.onTagOperatorResult(
            context,
            jPushMessage
        )
    }
}
