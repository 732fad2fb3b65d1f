package com.zm.module.wallpaper.operate.strategy

import androidx.fragment.app.Fragment
import com.bravavik.android.operate.OperateChecker
import com.zm.common.router.KueRouter
import com.zm.common.utils.DialogPool
import com.zm.common.utils.DialogPoolManager
import com.zm.module.wallpaper.data.OperateEntity
import com.zm.module.wallpaper.operate.OperateDialog
import configs.H5

/**
 * When the server's popups changed ([update]) and [checker] allows it, each one is queued in the
 * "main" dialog pool over [fragment], after the higher newcomer dialog. Its content click (or a
 * close counted as one) opens the coin task page.
 */
object OperateStrategy {
    fun process(list: List<OperateEntity>, fragment: Fragment, checker: OperateChecker, update: Boolean) {
        if (!update || !checker.canShow()) return
        list.forEach { entity ->
            val dialog = OperateDialog.create().apply {
                operateEntity = entity
                dismissCallback = { KueRouter.push("/module_task/page", mapOf("url" to H5.REFECT_URL)) }
            }
            DialogPoolManager.create("main").put(DialogPool.PriorityDialog(dialog, "operate${entity.strategy_id}", fragment.childFragmentManager, 0))
        }
    }
}
