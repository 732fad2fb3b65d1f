package com.bravavik.android.util

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import com.ys.peaswalk.component.WidgetProvider
import com.zm.common.Kue

/** Widget state, for the daily report. */
object WidgetUtils {
    /** True when at least one of the app's widgets is placed on the home screen. */
    @JvmStatic
    fun hasWidgets(): Boolean {
        val context = Kue.kue.context
        return AppWidgetManager.getInstance(context)
            ?.getAppWidgetIds(ComponentName(context, WidgetProvider::class.java))?.isNotEmpty() == true
    }
}
