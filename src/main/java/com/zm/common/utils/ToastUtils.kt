/*
 * Shows a centred toast from any thread. toast ignores a null message and calls doToast directly
 * on the main looper. From any other thread it posts to the main dispatcher, so the Toast is only
 * built on the UI thread.
 */
package com.zm.common.utils

import android.content.Context
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ToastUtils {

    fun toast(
        message: String? = "",
        duration: Int = Toast.LENGTH_SHORT,
        activity: Context? = BaseActivity.context ?: BaseApplication.app
    ) {
        message?:return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doToast(message, duration, activity)
        } else {
            GlobalScope.launch(Dispatchers.Main) {
                doToast(message, duration, activity)
            }
        }
    }
    private fun doToast(
        message: String = "",
        duration: Int = Toast.LENGTH_SHORT,
        activity: Context? = BaseActivity.context ?: BaseApplication.app
    ) {
        if (activity != null) {
            // Nothing is shown when neither BaseActivity.context nor BaseApplication.app is
            // available.
            Toast.makeText(activity, "", duration).apply {
                setText(message)
                setGravity(Gravity.CENTER, 0, 0)
                show()
            }
        }
    }

}
