/*
 * Fetches the strategy list, stores it for Constants.UID and posts only a Boolean outcome on a
 * LiveEventBus channel named after this object. Observers then read the stored list back and run
 * the strategy.
 */
package com.zm.module.wallpaper.operate

import androidx.fragment.app.Fragment
import com.jeremyliao.liveeventbus.LiveEventBus
import com.bravavik.android.operate.OperateChecker
import com.bravavik.android.util.UserListStore
import com.zm.common.Kue
import com.zm.module.wallpaper.data.OperateEntity
import configs.Constants
import configs.getArray
import configs.getHttp

object OperateManager {
    /**
     * The result goes to the bus keyed by this object's simple name: the Boolean from UserListStore.save on
     * success, false on any failure.
     */
    fun loadConfig() {
        getHttp(Kue.kue)
            .post {
                url = "walk/strategy_dialog/get_list"
                then {
                    val newList = getArray(it,OperateEntity::class.java)

                    LiveEventBus.get(OperateManager::class.java.simpleName,Boolean::class.java)
                        .postOrderly(UserListStore.instance.save(Constants.UID,newList))
                }
                `catch` {
                    LiveEventBus.get(OperateManager::class.java.simpleName,Boolean::class.java)
                        .postOrderly(false)
                }
            }
    }

    /**
     * Each call adds a new observer tied to the fragment's lifecycle, so calling it twice on one
     * fragment processes each update twice.
     */
    fun observe(fragment: Fragment, checker: OperateChecker) {
        LiveEventBus.get(OperateManager::class.java.simpleName,Boolean::class.java)
            .observe(fragment, OperateChangeObserver(fragment,checker))
    }
}
