/*
 * When the login button is tapped, posts to the login endpoint and stores the returned token. It
 * then clears the tourist flag, starts a user reload and closes the screen with a toast. A failed
 * request only shows a toast.
 */
package com.ys.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.JsonObject
import com.ys.module.mine.R
import com.ys.module.mine.viewmodel.UserInfoViewModel
import com.zm.common.BaseFragment
import com.zm.common.Kue
import configs.Constants
import configs.TokenHelper
import configs.get
import configs.getHttp

/** Signs the tourist in: the server's token is kept, the user reloaded, and the screen closed. */
@Route(path = "/module_mine/index/login")
class LoginFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.btn_do_login).setOnClickListener { login() }
    }

    private fun login() {
        getHttp(Kue.kue).post {
            url = "user/login"
            then { body ->
                val token = get(body, JsonObject::class.java)?.get("token")?.asString ?: return@then
                TokenHelper.setToken(Kue.kue.context, token)
                Constants.IS_TOURIST = false
                UserInfoViewModel().fetchUserInfo()
                // Posting through the view runs the toast and back on the UI thread, and nothing
                // runs once the view is gone.
                view?.post {
                    toast("登录成功")
                    router.back()
                }
            }
            `catch` { view?.post { toast("登录失败") } }
        }
    }
}
