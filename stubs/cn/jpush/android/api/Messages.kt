/*
 * Stand-in for the JPush client's (cn.jpush.android) message types, which no registry here serves:
 * plain holders of the fields the app reads.
 */
package cn.jpush.android.api

/** A notification the user saw; [notificationExtras] is its extras as JSON text. */
class NotificationMessage(var notificationTitle: String? = null, var notificationContent: String? = null, var notificationExtras: String? = null) {
    override fun toString() = "NotificationMessage(title=$notificationTitle, content=$notificationContent, extras=$notificationExtras)"
}

/** A custom (in-app) message. */
class CustomMessage(var message: String? = null, var extra: String? = null) {
    override fun toString() = "CustomMessage(message=$message, extra=$extra)"
}

/** The result of a command sent to the push service. */
class CmdMessage(var cmd: Int = 0, var errorCode: Int = 0, var msg: String? = null) {
    override fun toString() = "CmdMessage(cmd=$cmd, errorCode=$errorCode, msg=$msg)"
}

/** The result of an alias, tag or mobile-number operation; [errorCode] 0 is success. */
class JPushMessage(
    var sequence: Int = 0,
    var errorCode: Int = 0,
    var alias: String? = null,
    var tags: Set<String>? = null,
    var mobileNumber: String? = null
)
