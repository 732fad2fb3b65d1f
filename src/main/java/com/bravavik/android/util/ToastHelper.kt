/*
 * Shows a short toast, and ignores calls made without a context.
 */
package com.bravavik.android.util

import android.content.Context
import android.widget.Toast

/** Short toasts. */
object ToastHelper {
    @JvmStatic
    fun showShort(context: Context?, message: String?) {
        context ?: return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
