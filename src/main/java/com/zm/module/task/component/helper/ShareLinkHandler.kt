/*
 * Bridges a web-view share request to ShareUntil.shareWebToWx: the data is parsed as JSON, and the
 * callback gets "1" after a share or "0" when no url is given.
 */
package com.zm.module.task.component.helper

import com.zm.module.share.ShareUntil
import com.zm.module.task.component.view.ZmX5WebView
import org.json.JSONObject

object ShareLinkHandler : ZmX5WebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, function: ZmX5WebView.WVJBResponseCallback<Any>) {
        // Missing keys leave these empty.
        var title = ""
        var summary = ""
        var url = ""
        var imgUrl = ""
        //分享 "{"url":"...","title":"标题","summary":"描述","imgUrl":"..."}"
        val json = JSONObject(data.toString())
        if (json.has("title")) title = json.getString("title")
        if (json.has("summary")) summary = json.getString("summary")
        if (json.has("url")) url = json.getString("url")
        if (json.has("imgUrl")) imgUrl = json.getString("imgUrl")
        // Only url gates the share, so an empty title, summary or imgUrl still shares.
        if (url.isNotEmpty()) {
            ShareUntil.shareWebToWx(url, title, summary, imgUrl)
            function.onResult("1")
        } else {
            function.onResult("0")
        }
    }
}
