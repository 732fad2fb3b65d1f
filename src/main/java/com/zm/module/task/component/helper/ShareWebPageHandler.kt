/*
 * Shares a web page when a bridge call arrives. It reads title, summary, url and imgUrl from the
 * JSON text of data, passes them to ShareUntil.shareWebToWx, and answers "1" or "0".
 */
package com.zm.module.task.component.helper

import com.zm.module.share.ShareUntil
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

object ShareWebPageHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        // data.toString() must be JSON object text. Any missing key becomes an empty string rather
        // than an error, so a missing url leads to "0".
        val json = JSONObject(data.toString())
        val title = if (json.has("title")) {
            json.getString("title")
        } else {
            ""
        }
        val summary = if (json.has("summary")) {
            json.getString("summary")
        } else {
            ""
        }
        val url = if (json.has("url")) {
            json.getString("url")
        } else {
            ""
        }
        val imgUrl = if (json.has("imgUrl")) {
            json.getString("imgUrl")
        } else {
            ""
        }
        // Only url is required. Title, summary and imgUrl may be empty. "1" is sent as soon as
        // shareWebToWx returns.
        if (url.isNotEmpty()) {
            ShareUntil.shareWebToWx(url, title, summary, imgUrl)
            callback.onResult("1")
        } else {
            callback.onResult("0")
        }
    }
}
