package com.zm.module.task.component.dialog

import android.view.View
import android.widget.TextView
import com.zm.common.BaseDialogFragment
import com.zm.module.task.R
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * The page's reward dialog: [title], [content] and a button. The button runs [onClick], the close
 * mark [onClose] with code 0; [onButtonClick] answers the page's [callBack] with [type] and closes.
 */
class NormalAdDialog : BaseDialogFragment() {
    var title = ""
    var content = ""
    var button = ""
    var type = 0
    var callBack = ""
    var webview: WVJBWebView? = null
    var onClick: (() -> Unit)? = null
    var onClose: ((Int) -> Unit)? = null

    override fun contentViewId() = R.layout.task_dialog_normal_ad

    override fun initViews(view: View) {
        view.findViewById<TextView>(R.id.task_dialog_title).text = title
        view.findViewById<TextView>(R.id.task_dialog_content).text = content
        view.findViewById<TextView>(R.id.task_dialog_button).apply {
            if (button.isNotEmpty()) text = button
            setOnClickListener { onClick?.invoke() }
        }
        view.findViewById<View>(R.id.task_dialog_close).setOnClickListener { onClose?.invoke(0) }
    }

    fun onButtonClick() {
        webview?.callHandler(callBack, type)
        dismissAllowingStateLoss()
    }
}
