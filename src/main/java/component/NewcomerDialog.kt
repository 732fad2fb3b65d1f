package component

import android.view.View
import android.widget.TextView
import com.bravavik.android.prefkeys.EventReporter
import com.zm.common.BaseDialogFragment
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.module.wallpaper.R
import configs.API
import configs.getHttp
import configs.getSp
import service.ITaskService

/**
 * The newcomer reward (task 59) offered on the wallpaper home: shows [coin]; claiming finishes the
 * task, which adds the coins, and ends the newcomer state. [taskid] names where it was offered
 * ("motion" on entering the page, "notice" on a push), [entrance] is true for the first.
 */
class NewcomerDialog : BaseDialogFragment() {
    companion object {
        fun newInstance() = NewcomerDialog()
    }

    var coin = ""
    var taskid = ""
    var entrance = true

    override fun contentViewId() = R.layout.dialog_newcomer

    override fun style(styleId: Int) = R.style.NoBackGroundDialog

    override fun initViews(view: View) {
        view.findViewById<TextView>(R.id.newcomer_coin).text = "+$coin"
        view.findViewById<View>(R.id.newcomer_close).setOnClickListener { dismissAllowingStateLoss() }
        view.findViewById<View>(R.id.newcomer_get).setOnClickListener {
            EventReporter.report("newcomer_get", taskid)
            getHttp(Kue.kue).post {
                url = API.FINISH_TASK
                data = mapOf("id" to 59)
                then {
                    getSp(Kue.kue).edit().putBoolean("NEWCOMER", false).apply()
                    (KueRouter.service("/task/service") as ITaskService).refresh(false)
                }
            }
            dismissAllowingStateLoss()
        }
    }
}
