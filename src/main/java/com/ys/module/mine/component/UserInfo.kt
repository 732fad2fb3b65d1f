package com.ys.module.mine.component

import com.zm.common.Kue
import configs.API
import configs.get
import configs.getHttp
import entity.UserInfoEntity

/** The user as the server now describes them, asked on the calling thread; null on failure. */
fun loadUserInfo(): UserInfoEntity? = getHttp(Kue.kue).post {
    url = API.USER_INFO
    synch = true
}?.get(UserInfoEntity::class.java)
