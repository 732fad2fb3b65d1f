package com.zm.module.task.component.dialog

import android.view.View
import android.widget.TextView
import com.zm.common.BaseDialogFragment
import com.zm.module.task.R
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * The sign-in dialog: [title] and a button asking for the doubled reward, which runs [onClick];
 * [doubleReward] asks the page for it through [callBack] and closes.
 */
class DoubleDialog : BaseDialogFragment() {
    var title = ""
    var callBack = ""
    var webview: WVJBWebView? = null
    var onClick: (() -> Unit)? = null

    override fun contentViewId() = R.layout.task_dialog_double

    override fun initViews(view: View) {
        view.findViewById<TextView>(R.id.task_dialog_title).text = title
        view.findViewById<View>(R.id.task_dialog_button).setOnClickListener { onClick?.invoke() }
        view.findViewById<View>(R.id.task_dialog_close).setOnClickListener { dismissAllowingStateLoss() }
    }

    fun doubleReward(type: Int) {
        webview?.callHandler(callBack, type)
        dismissAllowingStateLoss()
    }
}
