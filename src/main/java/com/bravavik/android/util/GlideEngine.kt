/*
 * Lets the picture picker load images through Glide into an ImageView. A single instance is made
 * with the companion, and every createGlideEngine call returns it.
 */
package com.bravavik.android.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine

/** The picture picker's image engine: Glide. */
class GlideEngine private constructor() : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    companion object {
        private val engine = GlideEngine()

        @JvmStatic
        fun createGlideEngine(): GlideEngine = engine
    }
}
