package com.zm.module.wallpaper.view

import android.content.Context
import android.util.AttributeSet
import xyz.doikki.videoplayer.controller.BaseVideoController
import xyz.doikki.videoplayer.controller.IControlComponent

/**
 * The browse screen's player controller. It has no view of its own: the playing page's TikTokView
 * is its component (added apart from the controller's views, in place of the previous page's).
 * Videos play on any network without a warning.
 */
class TikTokController @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseVideoController(context, attrs) {

    override fun getLayoutId() = 0

    override fun showNetWarning() = false

    override fun addControlComponent(component: IControlComponent, isDissociate: Boolean) {
        if (isDissociate) removeAllDissociateComponents()
        super.addControlComponent(component, isDissociate)
    }
}
