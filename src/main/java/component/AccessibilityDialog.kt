package component

import android.view.View
import com.zm.common.BaseDialogFragment
import com.zm.module.task.R

/** Asks the user to turn on the auto-install accessibility service; confirming hands over to [listener]. */
class AccessibilityDialog(var listener: OnConfirmListener? = null) : BaseDialogFragment() {
    interface OnConfirmListener {
        fun onConfirm()
    }

    override fun contentViewId() = R.layout.task_dialog_accessibility

    override fun initViews(view: View) {
        view.findViewById<View>(R.id.task_accessibility_confirm).setOnClickListener {
            listener?.onConfirm()
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.task_accessibility_cancel).setOnClickListener { dismissAllowingStateLoss() }
    }
}
