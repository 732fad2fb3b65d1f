package service

import android.content.Context
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.template.IProvider
import com.ys.module.mine.viewmodel.UserInfoViewModel
import livedata.CoinInfoLiveData

interface ITaskService : IProvider {
    /** Reloads what finishing a task changes (the user's coins). */
    fun refresh(force: Boolean)
}

interface IWallPaperService : IProvider {
    /** Loads the operation popups (strategy dialogs) of the wallpaper home. */
    fun loadKingConfig()
}

interface OnBottomNavigationSelected {
    /** Shows the bottom tab of [path] and returns its fragment. */
    fun switchFragment(path: String): Fragment?
}

/** /task/service */
class TaskServiceImpl : ITaskService {
    override fun init(context: Context?) {}
    override fun refresh(force: Boolean) = CoinInfoLiveData.refresh()
}

/** /mine/service: started at the splash, loads the user into [Constants] and [UserLiveData], and the coins. */
class MineServiceImpl : IProvider {
    override fun init(context: Context?) {
        UserInfoViewModel().fetchUserInfo()
        CoinInfoLiveData.refresh()
    }
}
