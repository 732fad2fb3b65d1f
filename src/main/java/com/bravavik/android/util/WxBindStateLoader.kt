package com.bravavik.android.util

import androidx.lifecycle.LifecycleOwner
import com.zm.common.Kue
import configs.API
import configs.get
import configs.getErrorCode
import configs.getHttp
import entity.UserInfoEntity
import livedata.WxBindStateLiveData

/** The WeChat bind state of the user. */
object WxBindStateLoader {
    /** Asks the server for the user and posts it, with the answer's code, to [WxBindStateLiveData]; then [done]. */
    @JvmStatic
    fun load(owner: LifecycleOwner, done: () -> Unit) {
        getHttp(Kue.kue).post {
            url = API.USER_INFO
            then { body ->
                get(body, UserInfoEntity::class.java)?.let { WxBindStateLiveData.postValue(it.copy(errorCode = getErrorCode(body) ?: 0)) }
                done()
            }
        }
    }
}
