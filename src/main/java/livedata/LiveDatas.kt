package livedata

import androidx.lifecycle.MutableLiveData
import com.zm.common.Kue
import configs.API
import configs.get
import configs.getHttp
import entity.CoinInfo
import entity.UserInfoEntity

/** The signed-in user's id, posted whenever the user info changes. */
object UserLiveData : MutableLiveData<Int?>()

/** The user info after a WeChat bind. */
object WxBindStateLiveData : MutableLiveData<UserInfoEntity>()

/** The user's coins; [refresh] asks the server again. */
object CoinInfoLiveData : MutableLiveData<CoinInfo>() {
    fun refresh() {
        getHttp(Kue.kue).post {
            url = API.COIN_INFO
            then { get(it, CoinInfo::class.java)?.let { c -> postValue(c) } }
        }
    }
}
