package com.zm.common.utils

import android.util.Log

/**
 * The app's one logger: `LogUtils.tag("x").d(..)`, or `LogUtils.d(..)` / `LogUtils.log(..)` under
 * the default tag. A Throwable message is logged with its stack trace.
 */
object LogUtils {
    private const val TAG = "LogUtils"

    class Tagged(val tag: String) {
        fun d(msg: Any?) = out(Log.DEBUG, msg)
        fun i(msg: Any?) = out(Log.INFO, msg)
        fun w(msg: Any?) = out(Log.WARN, msg)
        fun e(msg: Any?) = out(Log.ERROR, msg)
        fun log(msg: Any?) = out(Log.DEBUG, msg)

        private fun out(level: Int, msg: Any?) {
            val text = if (msg is Throwable) "$msg\n${Log.getStackTraceString(msg)}" else msg.toString()
            Log.println(level, tag, text)
        }
    }

    @JvmStatic
    fun tag(tag: String) = Tagged(tag)

    @JvmStatic
    fun d(msg: Any?) = tag(TAG).d(msg)

    @JvmStatic
    fun log(msg: Any?) = tag(TAG).log(msg)
}
