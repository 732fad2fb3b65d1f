/*
 * Parses an HTML string into styled text, in legacy mode on Android N and newer, with the
 * one-argument call before.
 */
package com.zm.common.utils

import android.os.Build
import android.text.Html
import android.text.Spanned

object HtmlUtils {
    @Suppress("DEPRECATION")
    fun fromHtml(html: String): Spanned =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(html)
}
