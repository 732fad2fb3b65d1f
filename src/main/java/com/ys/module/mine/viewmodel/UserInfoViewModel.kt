package com.ys.module.mine.viewmodel

import androidx.lifecycle.ViewModel
import com.zm.common.Kue
import configs.API
import configs.Constants
import configs.get
import configs.getHttp
import entity.UserInfoEntity
import livedata.UserLiveData

/** The signed-in user for the Mine page. */
class UserInfoViewModel : ViewModel() {
    /** Asks the server for the user again: fills [Constants] and posts the user's id to [UserLiveData]. */
    fun fetchUserInfo() {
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
    }
}
