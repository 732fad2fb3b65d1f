package com.bravavik.android.prefkeys

import com.umeng.analytics.MobclickAgent
import com.zm.common.Kue

/**
 * The app's one event reporter. Each event goes to Umeng with its values, in order, as the
 * parameters "p0", "p1", ...; a List value adds each of its items.
 */
object EventReporter {

    @JvmStatic
    fun report(event: String, vararg values: Any?) {
        val flat = values.flatMap { if (it is List<*>) it else listOf(it) }
        val params = LinkedHashMap<String, String>()
        flat.forEachIndexed { i, v -> params["p$i"] = v.toString() }
        MobclickAgent.onEvent(Kue.kue.context, event, params)
    }

    /** How far a list was scrolled: the video list, the picture list, and the deepest row reached. */
    fun reportVideoScroll(event: String, vararg values: Any?) = report(event, *values)
    fun reportWallpaperScroll(event: String, vararg values: Any?) = report(event, *values)
    fun reportBrowseDepth(event: String, vararg values: Any?) = report(event, *values)

    fun reportCategoryClick(event: String, vararg values: Any?) = report(event, *values)
    fun reportRingAction(event: String, vararg values: Any?) = report(event, *values)

    /** The once-a-day state report, under [ShKeys.shKey]. */
    @JvmStatic
    fun reportDaily(vararg values: Any?) = report(ShKeys.shKey, *values)

    @JvmStatic
    fun begin(page: String) = MobclickAgent.onPageStart(page)

    @JvmStatic
    fun end(page: String) = MobclickAgent.onPageEnd(page)
}
