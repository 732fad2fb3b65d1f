package service

import android.content.Context
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.template.IProvider
import com.zm.common.Kue
import configs.API
import configs.Constants
import configs.get
import configs.getHttp
import entity.UserInfoEntity
import livedata.CoinInfoLiveData
import livedata.UserLiveData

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
        getHttp(Kue.kue).post {
            url = API.USER_INFO
            then {
                get(it, UserInfoEntity::class.java)?.let { u ->
                    Constants.UID = u.uid
                    Constants.SEX = u.sex
                    Constants.IS_TOURIST = u.is_tourist == 1
                    Constants.INVITE_CODE = u.invite_code ?: ""
                    UserLiveData.postValue(u.uid)
                }
            }
        }
        CoinInfoLiveData.refresh()
    }
}
