/*
 * Starts MainActivity from a push payload, putting its jumpUri both in the shared Constants fields
 * and in the intent's "push" extra.
 */
package com.ys.peaswalk.push

import android.content.Context
import android.content.Intent

import com.zm.common.utils.LogUtils
import com.ys.peaswalk.MainActivity
import com.zm.common.BaseApplication

import configs.Constants

import org.json.JSONException
import org.json.JSONObject

@Throws(JSONException::class)
fun pushJumpRouterByUrl(context: Context, jsonData: JSONObject) {
    // getString throws JSONException when jumpUri is missing, which @Throws passes to the caller.
    val jumpUri = jsonData.getString("jumpUri")
    LogUtils.tag("jumpUri").d(jumpUri)
    Constants.intentKey = "push"
    Constants.intentValue = jumpUri
    val mainintent =
        Intent(BaseApplication.app, MainActivity::class.java)
    // NEW_TASK is needed because the context may not be an Activity.
    mainintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    mainintent.putExtra("push", jumpUri)
    context.startActivity(mainintent)
}
