/*
 * Reacts to a broadcast by bringing the app's task to the front if the app is in the background,
 * then starting the main activity in a new task and switching the bottom navigation tab. The tab
 * depends on the NEWCOMER shared-preference flag. When it is true, the wallpaper page is selected
 * and, if the returned fragment is a WallPaperFragment, pushRGCS is called on it. Otherwise the
 * task page is selected. The task lookup and move use the application context rather than the
 * broadcast context.
 */
package com.zm.module.wallpaper.component

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.bravavik.android.util.AppStateUtils
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.module.wallpaper.base.BaseClickBroadcast
import com.zm.module.wallpaper.component.fragment.WallPaperFragment
import configs.getSp
import service.OnBottomNavigationSelected

class MyReceiver : BaseClickBroadcast() {

    companion object {
        private  const val TAG = "MyReceiver"
    }

    /**
     * Scans running tasks in the order ActivityManager returns them and yields the id of the first
     * task whose base activity's package equals BaseApplication.applicationId, or -1 when none
     * matches.
     */
    private fun getMyAppId(context :Context ): Int {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val taskInfoList =am.getRunningTasks(Integer.MAX_VALUE);
        for (i in 0 until taskInfoList.size) {
            val  taskInfo: ActivityManager.RunningTaskInfo =taskInfoList.get(i);
            val cn: ComponentName = taskInfo.baseActivity
            if (cn.packageName.equals(BaseApplication.applicationId)) {
                return taskInfoList.get(i).id;
            }
        }
        return  -1
    }


    private fun moveTaskToFront(context: Context) {
        val id: Int = getMyAppId(context);
        // Skips the move for the -1 result of getMyAppId; MOVE_TASK_WITH_HOME places the home
        // screen behind the moved task.
        if (id > 0) {
            val am: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            am.moveTaskToFront(id, ActivityManager.MOVE_TASK_WITH_HOME);
        }
    }


    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context, intent: Intent) {
        val app: Application = BaseApplication.app
        if (!AppStateUtils.isForeground(app)) {
            moveTaskToFront(app.applicationContext)
        }
        val Integent  =Intent(context, Class.forName("com.ys.peaswalk.MainActivity"))
        // A receiver's context is not an activity, so starting an activity from it needs the
        // new-task flag.
        Integent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(Integent)
         // Defaults to false when the key was never written, so the task page is chosen.
         val isNewcomer =Kue.kue.getSp().getBoolean("NEWCOMER",false)
        if (isNewcomer){
             val fragment = (KueRouter.service("/main/service") as? OnBottomNavigationSelected)?.switchFragment(
                 "/module_wallpaper/index"
             )
            (fragment as? WallPaperFragment)?.pushRGCS()
         }else{
            // Only this branch guards the switch, so an exception here is logged under TAG instead
            // of leaving onReceive.
            try {
                (KueRouter.service("/main/service") as? OnBottomNavigationSelected)?.switchFragment(
                    "/module_task/index"
                )
            }catch (e:Exception){
                  com.zm.common.utils.LogUtils.tag(TAG).e(e)
            }

        }
    }


}
