/*
 * Runs the operate strategy on each Boolean posted to the OperateManager bus, using the
 * OperateEntity list stored for Constants.UID.
 */
package com.zm.module.wallpaper.operate

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.bravavik.android.operate.OperateChecker
import com.bravavik.android.util.UserListStore
import com.zm.module.wallpaper.data.OperateEntity
import com.zm.module.wallpaper.operate.strategy.OperateStrategy
import configs.Constants

class OperateChangeObserver(val fragment: Fragment, val checker: OperateChecker) : Observer<Boolean> {

    override fun onChanged(update: Boolean) {
        // A null read skips the call, while a false update still processes whatever list was saved
        // earlier.
        val all = UserListStore.instance.read<OperateEntity>(Constants.UID)

        all?.apply {
            OperateStrategy.process(this,fragment,checker,update)
        }


    }
}
