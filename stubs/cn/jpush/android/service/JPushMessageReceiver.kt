/*
 * Stand-in for the JPush client's receiver base (cn.jpush.android.service.JPushMessageReceiver),
 * which no registry here serves. There is no push service: a broadcast to the app's receiver with
 * action NOTIFICATION_OPENED (extras JSON in EXTRA_EXTRA) is a tap on a notification, with
 * NOTIFICATION_CLICK_ACTION a tap on one of its buttons; every callback does nothing by default.
 */
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage

abstract class JPushMessageReceiver : BroadcastReceiver() {
    companion object {
        const val NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED"
        const val NOTIFICATION_CLICK_ACTION = "cn.jpush.android.intent.NOTIFICATION_CLICK_ACTION"
        const val EXTRA_EXTRA = "cn.jpush.android.EXTRA"
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            NOTIFICATION_OPENED -> onNotifyMessageOpened(context, NotificationMessage(notificationExtras = intent.getStringExtra(EXTRA_EXTRA)))
            NOTIFICATION_CLICK_ACTION -> onMultiActionClicked(context, intent)
        }
    }

    open fun onAliasOperatorResult(context: Context, jPushMessage: JPushMessage) {}
    open fun onCheckTagOperatorResult(context: Context, jPushMessage: JPushMessage) {}
    open fun onTagOperatorResult(context: Context, jPushMessage: JPushMessage) {}
    open fun onMobileNumberOperatorResult(context: Context, jPushMessage: JPushMessage) {}
    open fun onCommandResult(context: Context, cmdMessage: CmdMessage) {}
    open fun onConnected(context: Context, isConnected: Boolean) {}
    open fun onMessage(context: Context, customMessage: CustomMessage) {}
    open fun onNotificationSettingsCheck(context: Context, isOn: Boolean, source: Int) {}
    open fun onMultiActionClicked(context: Context, intent: Intent) {}
    open fun onNotifyMessageArrived(context: Context, message: NotificationMessage) {}
    open fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {}
    open fun onNotifyMessageDismiss(context: Context, message: NotificationMessage) {}
    open fun onRegister(context: Context, registrationId: String) {}
}
