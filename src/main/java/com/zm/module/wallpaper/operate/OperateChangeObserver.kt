package com.zm.module.wallpaper.operate

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.bravavik.android.rg.b
import com.bravavik.android.sg.a_2
import com.zm.module.wallpaper.data.OperateEntity
import com.zm.module.wallpaper.operate.strategy.OperateStrategy
import configs.Constants

class OperateChangeObserver(val fragment: Fragment, val checker: a_2) : Observer<Boolean> {

    /**
     * Entities are read back by UID whatever update holds; update is only passed on. Nothing runs
     * when none are stored.
     */
    override fun onChanged(update: Boolean) {
        val all = b.b.a<OperateEntity>(Constants.UID)

        all?.apply {
            OperateStrategy.process(this,fragment,checker,update)
        }


    }
}
