/*
 * Handles a button press on the shared ad dialog by dialog type: types 3 and 5 forward the press
 * to the dialog itself, while type 6 calls the page's callBack handler with the type and notifies
 * the view model if one is present. Each handled type then reports a user_action event named from
 * activityId, so activityId a1 with type 6 gives a1_click_6; any other type does nothing.
 */
package com.zm.module.task.component.helper

import com.bravavik.android.prefkeys.EventReporter
import com.zm.module.task.viewmodel.GameViewModel

import kotlin.collections.listOf

import wendu.webviewjavascriptbridge.WVJBWebView

class NormalAdDialogClickCallback(
        val type: Int,
        val activityId: String,
        val webview:WVJBWebView,
        val callBack:String,
        val viewModel: GameViewModel?
        ) : Function0<Unit> {
    override fun invoke() {
       click()
    }
    fun click(){
        when(type){
            3->{
                WVJBWebViewHelper.normalAdDialog.onButtonClick()
                EventReporter.report("user_action", listOf("null",activityId+"_click_3","null","null"))
            }
            5->{
                WVJBWebViewHelper.normalAdDialog.onButtonClick()
                EventReporter.report("user_action", listOf("null",activityId+"_click_5","null","null"))
            }
            6->{
                webview.callHandler(callBack,type)
                viewModel?.onDialogClick()
                EventReporter.report("user_action", listOf("null",activityId+"_click_6","null","null"))
            }
        }
    }

}
