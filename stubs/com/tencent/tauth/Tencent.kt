/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry here serves. shareToQQ hands
 * the share to the QQ app (package com.tencent.mobileqq) as an ACTION_SEND intent carrying the
 * params and the app id; where no QQ app takes it, the listener gets onError.
 */
package com.tencent.tauth

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle

class Tencent private constructor(val appId: String, val context: Context) {
    fun shareToQQ(activity: Activity?, params: Bundle, listener: IUiListener?) {
        val intent = Intent(Intent.ACTION_SEND).setPackage(QQ).putExtras(params).putExtra("app_id", appId)
        if (activity == null) return listener?.onError(UiError(-1, "no activity", null)) ?: Unit
        try {
            activity.startActivity(intent.setType("text/plain"))
            listener?.onComplete(null)
        } catch (e: ActivityNotFoundException) {
            listener?.onError(UiError(-6, "QQ is not installed", e.message))
        }
    }

    companion object {
        const val QQ = "com.tencent.mobileqq"

        @JvmStatic
        fun createInstance(appId: String, context: Context) = Tencent(appId, context.applicationContext)
    }
}
