/*
 * Non-cancellable dialog showing permission information, whose agree button only runs
 * onAgreeCallback; nothing here dismisses it, so whoever assigns the callback decides what happens
 * next.
 */
package com.zm.module.wallpaper.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.zm.module.wallpaper.R

class PermissionShowDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    private val tag = this::class.java.simpleName
    /**
     * Defaults to a no-op, so tapping agree does nothing until a caller assigns it.
     */
    var onAgreeCallback : () -> Unit = {}

    private fun initView() {
        findViewById<TextView>(R.id.btnAgreeMsg1).setOnClickListener {
            onAgreeCallback.invoke()
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission_show)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Runs after setContentView so findViewById can find the agree button.
        initView()
    }
}
