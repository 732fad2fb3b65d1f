/*
 * Non-cancellable dialog confirming a permission result; its close icon only runs onCloseCallback,
 * and nothing here dismisses it, so the callback has to.
 */
package com.zm.module.wallpaper.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import com.zm.module.wallpaper.R

class PermissionSuccDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    private val tag = this::class.java.simpleName
    /**
     * With the default no-op, tapping close leaves the dialog showing.
     */
    var onCloseCallback : () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission_succ)
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            onCloseCallback.invoke()
        }
    }


}
