/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which no registry here serves:
 * page and event reports are written to the log instead of being sent.
 */
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    private const val TAG = "MobclickAgent"

    @JvmStatic
    fun onPageStart(page: String?) {
        Log.i(TAG, "page start $page")
    }

    @JvmStatic
    fun onPageEnd(page: String?) {
        Log.i(TAG, "page end $page")
    }

    @JvmStatic
    fun onEvent(context: Context?, eventId: String, params: Map<String, String>) {
        Log.i(TAG, "event $eventId $params")
    }
}
