/*
 * Runs when the shared ad dialog is closed with a code: the code is first passed to the page's
 * closeCallBack handler, then the dialog is dismissed only while it is still attached.
 */
package com.zm.module.task.component.helper

import com.bravavik.android.prefkeys.EventReporter

import kotlin.collections.listOf

import wendu.webviewjavascriptbridge.WVJBWebView

class NormalAdDialogCloseCallback(
        val webview:WVJBWebView,
        val closeCallBack:String,
        val type: Int,
        val activityId:String
        ) : Function1<Int,Unit> {

    override fun invoke(code: Int) {

        webview.callHandler(closeCallBack,code)
        if (WVJBWebViewHelper.normalAdDialog.isAdded){
            // Allowing state loss lets the dismiss go ahead even after the host has saved its
            // state.
            WVJBWebViewHelper.normalAdDialog.dismissAllowingStateLoss()
        }
        // report the close event for this dialog type
        when(type){
            // Types 3 to 6 each report activityId plus _close_ plus the type; any other type
            // reports nothing.
            3->{
                EventReporter.report("user_action", listOf("null",activityId+"_close_3","null","null"))
            }
            4->{
                EventReporter.report("user_action", listOf("null",activityId+"_close_4","null","null"))
            }
            5->{
                EventReporter.report("user_action", listOf("null",activityId+"_close_5","null","null"))
            }
            6->{
                EventReporter.report("user_action", listOf("null",activityId+"_close_6","null","null"))
            }
        }
    }

}
