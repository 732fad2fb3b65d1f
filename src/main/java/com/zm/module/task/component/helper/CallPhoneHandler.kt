/*
 * Serves a web page's call-phone request over the JS bridge: it checks the CALL_PHONE runtime
 * permission, asks for it through RxPermissions only when it is missing, and on a full grant opens
 * the system dialer with the bridge data as the number. Per-permission results are collected into
 * one list so that a single decision is made, and any denial ends the flow with a log line. The
 * already-granted path and the just-granted path both go through onCallPhoneGranted, which checks
 * the permission again before dialing.
 */
package com.zm.module.task.component.helper

import android.content.Intent
import android.net.Uri

import androidx.core.app.ActivityCompat

import com.bravavik.android.permission.PermissionHelper
import com.zm.common.utils.LogUtils
import com.tbruyelle.rxpermissions3.Permission
import com.tbruyelle.rxpermissions3.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter

import io.reactivex.rxjava3.functions.Consumer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import wendu.webviewjavascriptbridge.WVJBWebView

object CallPhoneHandler : WVJBWebView.WVJBHandler<Any,Any> {
    override fun handler(data: Any?, jsCallback: WVJBWebView.WVJBResponseCallback<Any>?) {
        val context = KueRouter.getContext()
        // With no router context, nothing is requested or dialed.
        if (context != null) {
            val permissions = RxPermissions(context)
            val requested = arrayOf("android.permission.CALL_PHONE")
            // only ask for the permissions that are not granted yet
            val missing = requested.filter { !permissions.isGranted(it) }
            if (missing.isEmpty()) {
                LogUtils.tag("Permissions").d("requestPermission onSuccess")
                onCallPhoneGranted(permissions, data)
            } else {
                permissions
                    .requestEach(*missing.toTypedArray())
                    .buffer(requested.size)
                    .subscribe(object :Consumer<List<Permission>>{
                        override fun accept(t: List<Permission>) {
                            for(permission:Permission in t){
                                if (permission.granted){
                                    //权限允许
                                }else if (permission.shouldShowRequestPermissionRationale){
                                    //权限拒绝
                                    for (name in listOf(permission.name)) {
                                        LogUtils.tag("callPhone").e("requestPermission onFailure"+name)
                                    }
                                    LogUtils.tag("Permissions").e("requestPermission onFailure")
                                    return
                                }else{
                                    //永久权限拒绝
                                    LogUtils.tag("Permissions").e("requestPermission onFailureWithNeverAsk")
                                    // Denied with no rationale to show, which Android reports
                                    // after a permanent refusal; the flow stops here.
                                    return
                                }
                            }
                            // Reached only when every entry in the list was granted.
                            onCallPhoneGranted(permissions, data)
                        }
                    },
                        Consumer<Throwable> {
                            LogUtils.tag("Permissions").e("requestPermission onError")
                        })
            }
        }
    }

    /**
     * Checks the grant again through RxPermissions and PermissionHelper before dialing; if any
     * check fails, the request ends without a dialer or a log line.
     */
    private fun onCallPhoneGranted(permissions: RxPermissions, data: Any?) {
        LogUtils.tag("callPhone ").d("requestPermission onSuccess")
        if (permissions.isGranted("android.permission.CALL_PHONE")) {
            val deviceHelper = PermissionHelper.instance
            // The dialer opens only when the permission is held, not revoked and no rationale is
            // pending.
            if (deviceHelper.hasPermission(BaseActivity.getActivity(), deviceHelper.callPhonePermission())
                && !permissions.isRevoked("android.permission.CALL_PHONE")
                && !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.getActivity(),"android.permission.CALL_PHONE")){
                // The dialer starts on the main dispatcher. The data is turned into text, so a
                // payload of 12345 becomes tel:12345 and a null payload becomes the text null.
                GlobalScope.launch(Dispatchers.Main) {
                    // dial the number handed over by the page
                    BaseActivity.getActivity().startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", data.toString(), null)))
                }
            }
        }
    }
}
