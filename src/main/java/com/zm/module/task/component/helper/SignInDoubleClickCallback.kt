/*
 * Handles the sign-in double-reward click: it hands type to the shared double dialog's
 * doubleReward, then reports a fixed click event and a pd_c event.
 */
package com.zm.module.task.component.helper

import com.bravavik.android.prefkeys.EventReporter

import kotlin.collections.listOf

class SignInDoubleClickCallback(
    val type: Int
) : Function0<Unit> {
    override fun invoke() {
        click()
    }
    fun click(){
        WVJBWebViewHelper.doubleDialog.doubleReward(type)
        EventReporter.report("user_action", listOf("null","zz_sign_pop_double_click","null","null"))
        EventReporter.report("pd_c")
    }

}
