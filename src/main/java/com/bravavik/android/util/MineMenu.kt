/*
 * Builds a new list of menu rows on each call. The last two rows share a route and differ only in
 * the url argument passed to it.
 */
package com.bravavik.android.util

import com.ys.module.mine.model.MinelistEntity
import configs.H5

/** The Mine page's menu. */
object MineMenu {
    @JvmStatic
    fun items(): ArrayList<MinelistEntity> = arrayListOf(
        MinelistEntity("自动换壁纸", "/module_publish/auto_wallpaper"),
        MinelistEntity("我的发布", "/module_publish/index"),
        MinelistEntity("金币明细", "/module_task/page", mapOf("url" to H5.REFECT_URL)),
        MinelistEntity("提现", "/module_task/page", mapOf("url" to H5.EXTRACT_URL))
    )
}
