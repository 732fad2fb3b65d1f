/*
 * Serves the home-screen widget. onUpdate rebuilds the widget views with a click broadcast and
 * records the update time, while the companion's updatePics fills in text and loads a wallpaper
 * preview bitmap with Glide. Clicks come back as broadcasts to onReceive, which opens MainActivity
 * either plainly or with a url passed both as the push extra and through Constants. When the first
 * widget is added, an event is reported and a task-completion request is posted. getRemoteView
 * serves both the per-id update in onUpdate and the component-wide push in doUpdate.
 */
package com.ys.peaswalk.component

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.RemoteViews

import androidx.core.content.edit

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.AppWidgetTarget
import com.bravavik.android.prefkeys.EventReporter
import com.ys.peaswalk.MainActivity
import com.ys.peaswalk.R
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.utils.LogUtils
import com.zm.module.wallpaper.data.MediaEntityItem

import configs.Constants
import configs.getHttp
import configs.getSp

import java.util.Random

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WidgetProvider : AppWidgetProvider() {

    /**
     * Resolves the explicit intent to its component and scans at most 10 running tasks for one
     * whose base activity matches. It returns false when the intent does not resolve or no task
     * matches.
     */
    private fun isExistMainActivity(activity: Class<*>): Boolean {
        val application = BaseApplication.app
        val intent = Intent(application, activity)
        //检查包名是否在后台
        var isExist = false
        val resolveActivity = intent.resolveActivity(application.packageManager) ?: return isExist
        val am = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (it in am.getRunningTasks(10)) {
            if (it.baseActivity == resolveActivity) {
                isExist = true
                break
            }
        }
        return isExist
    }

    /**
     * 更新widget
     */
    private fun updateAllRemoteViews(
            context: Context?,
            appWidgetManager: AppWidgetManager?,
            appWidgetIds: IntArray?
    ) {
        // Any null argument makes this a no-op. The widget_update time is rewritten only when at
        // least one hour (3,600,000 ms) has passed since the stored value; abs also covers a
        // stored time in the future, for example after the clock was moved back.
        if (context != null && appWidgetManager != null && appWidgetIds != null) {
            appWidgetManager.updateAppWidget(appWidgetIds, getRemoteView(context))
            val timeOfChange = System.currentTimeMillis()
            if (abs(timeOfChange - getSp(Kue.kue).getLong("widget_update", 0L)) >= 60 * 60 * 1000) {
                getSp(Kue.kue).edit {
                    putLong("widget_update", System.currentTimeMillis())
                }
            }
        }
    }

    override fun onAppWidgetOptionsChanged(
            context: Context?,
            appWidgetManager: AppWidgetManager?,
            appWidgetId: Int,
            newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        LogUtils.tag("WidgetProvider").i("onAppWidgetOptionsChanged")
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        LogUtils.tag("WidgetProvider").i("onDeleted")
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        LogUtils.tag("WidgetProvider").i("onDisabled")
    }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        // A background coroutine posts finishTask with id 43, and both the success and failure
        // handlers ignore the result.
        EventReporter.report("aw_s", "", "")
        GlobalScope.launch {
            getHttp(Kue.kue).post {
                url = "ciCommon/task/bddTask/finishTask"
                data = mapOf(
                        "id" to 43
                )
                then { }
                `catch` { }
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        // A null intent stops here, after the base class has handled the broadcast.
        intent ?: return
        isExistMainActivity(MainActivity::class.java)
        // WIDGET_CLICK_ACTION is the action that getRemoteView attaches and opens MainActivity by
        // component name. WIDGET_CLICK_ACTIVITY_ACTION opens it with an optional url.
        if (intent.action == WIDGET_CLICK_ACTION) {
            //启动app
            val mIntent = Intent()

            mIntent.component = ComponentName(BaseApplication.app.packageName, MainActivity::class.java.name)
            // NEW_TASK is required because the activity is started from an application context,
            // not from an activity.
            mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            EventReporter.report("ap_l", "", "")
            BaseApplication.app.startActivity(mIntent)
        } else if (intent.action == WIDGET_CLICK_ACTIVITY_ACTION) {
            val url = intent.getStringExtra("url")
            if (url.isNullOrEmpty()) {
                val application = BaseApplication.app
                val mIntent = Intent(BaseApplication.app, MainActivity::class.java)
                mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                application.startActivity(mIntent)
            } else {
                // The url is stored in Constants and also sent as the push extra. Unlike the
                // empty-url branch, this one starts nothing when context is null.
                Constants.intentKey = "push"
                Constants.intentValue = url
                if (context != null) {
                    val mIntent = Intent(BaseApplication.app, MainActivity::class.java)
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    mIntent.putExtra("push", url)
                    context.startActivity(mIntent)
                }
            }
        }
    }

    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        LogUtils.tag("WidgetProvider").i("onRestored")
    }

    @SuppressLint("ShortAlarm")
    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        LogUtils.tag("WidgetProvider").i("onUpdate")
        updateAllRemoteViews(context, appWidgetManager, appWidgetIds)
    }

    companion object {
        const val WIDGET_CLICK_ACTION = "widget_click_action"
        const val WIDGET_CLICK_ACTIVITY_ACTION = "widget_click_activity_action"

        /**
         * 执行更新数据的方法，使用[remoteViews]
         */
        private fun doUpdate(context: Context, remoteViews: RemoteViews) {
            // From API 23 (M) the manager comes from getSystemService, before that from
            // getInstance. Updating by ComponentName pushes the same views to every instance of
            // this provider.
            val appWidgetManager =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context.getSystemService(AppWidgetManager::class.java) else AppWidgetManager.getInstance(
                            context
                    )
            val componentName = ComponentName(context.packageName, WidgetProvider::class.java.name)
            appWidgetManager?.updateAppWidget(componentName, remoteViews)
        }

        /**
         * Rounds to the nearest pixel: 72 dp at density 2.75 gives 198.0 + 0.5, which toInt
         * truncates to 198.
         */
        private fun dp2px(context: Context, dp: Int): Int {
            val density = context.resources.displayMetrics.density
            return (dp * density + 0.5).toInt()
        }

        /**
         * 获取[RemoteViews]
         */
        @Suppress("deprecation")
        private fun getRemoteView(context: Context): RemoteViews {
            val remoteViews = RemoteViews(context.packageName, R.layout.app_widget_layout)
            // An identical request code and explicit intent resolve to the same PendingIntent on
            // each call. FLAG_IMMUTABLE keeps the holder from altering the intent.
            val pendingIntent =
                    PendingIntent.getBroadcast(
                            context,
                            0,
                            Intent(context, WidgetProvider::class.java).apply {
                                action = WIDGET_CLICK_ACTION
                            },
                            PendingIntent.FLAG_IMMUTABLE
                    )
            remoteViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent)
            return remoteViews
        }

        /**
         * 更新图片
         */
        fun updatePics(context: Context, data: MediaEntityItem, tempRemote: RemoteViews? = null) {
            // Reusing the caller's views keeps earlier changes; otherwise a fresh layout with the
            // click intent is used. The first text holds a random count from 0 to 99.
            val remoteViews = tempRemote ?: getRemoteView(context)
            remoteViews.setTextViewText(R.id.tv_new_pic, "新增${Random().nextInt(100)}张动态壁纸")
            remoteViews.setTextViewText(R.id.tv_recommend, "今日壁纸推荐：" + data.name)
            val appWidgetTarget = AppWidgetTarget(
                    context,
                    R.id.root_bg,
                    remoteViews,
                    ComponentName(context, WidgetProvider::class.java)
            )
            // The preview is loaded at a fixed height of 72 dp, with the same drawable as
            // placeholder and error. AppWidgetTarget pushes the bitmap into root_bg for every
            // instance of this component.
            val height = dp2px(context, 72)
            val options = RequestOptions()
                    .placeholder(R.drawable.icon_remote_bg)
                    .error(R.drawable.icon_remote_bg)
                    .override(-1, height)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.LOW)
            try {
                // The Glide load is asynchronous, so doUpdate below pushes the text first, and the
                // target delivers the bitmap in a separate update once it has loaded.
                GlobalScope.launch(Dispatchers.Main) {
                    Glide.with(context.applicationContext)
                            .asBitmap()
                            .load(data.preface)
                            .apply(options)
                            .into(appWidgetTarget)
                }
            } catch (ignore: Exception) {
            }
            doUpdate(context, remoteViews)
        }

        fun updateWidgetData(context: Context) {
            getRemoteView(context)
        }
    }
}
