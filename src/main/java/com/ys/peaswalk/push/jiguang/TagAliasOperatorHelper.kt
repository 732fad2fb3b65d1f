/*
 * A single shared instance takes the outcome of each push alias, tag or mobile-number call and
 * writes one info line, labelled by the kind of call.
 */
package com.ys.peaswalk.push.jiguang

import android.content.Context
import cn.jpush.android.api.JPushMessage
import com.zm.common.utils.LogUtils

/** Receives the results of the push alias, tag and mobile-number operations and logs them. */
class TagAliasOperatorHelper private constructor() {
    companion object {
        /**
         * Built with the companion, so getInstance always returns this same object.
         */
        private val instance = TagAliasOperatorHelper()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Every kind prints the same five message fields, so fields a call did not set appear as the
     * message holds them.
     */
    private fun log(what: String, m: JPushMessage) = LogUtils.tag("TagAliasOperatorHelper")
        .i("$what seq=${m.sequence} code=${m.errorCode} alias=${m.alias} tags=${m.tags} mobile=${m.mobileNumber}")

    fun onAliasOperatorResult(context: Context, jPushMessage: JPushMessage) = log("alias", jPushMessage)
    fun onTagOperatorResult(context: Context, jPushMessage: JPushMessage) = log("tags", jPushMessage)
    fun onCheckTagOperatorResult(context: Context, jPushMessage: JPushMessage) = log("check tag", jPushMessage)
    fun onMobileNumberOperatorResult(context: Context, jPushMessage: JPushMessage) = log("mobile", jPushMessage)
}
