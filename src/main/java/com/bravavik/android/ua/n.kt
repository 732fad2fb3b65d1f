package com.bravavik.android.ua

import android.content.Context
import android.widget.Toast

/** Short toasts. */
object n {
    @JvmStatic
    fun b(context: Context?, message: String?) {
        context ?: return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
