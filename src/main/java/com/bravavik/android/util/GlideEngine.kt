package com.bravavik.android.util

import android.content.Context
import android.widget.ImageView
import com.bravavik.android.w9.k0
import com.bumptech.glide.Glide

/** The picture picker's image engine: Glide. */
class GlideEngine private constructor() : k0.Engine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    companion object {
        private val engine = GlideEngine()

        @JvmStatic
        fun createGlideEngine(): GlideEngine = engine
    }
}
