/*
 * Stand-in for PictureSelector's image engine (com.luck.picture.lib.engine.ImageEngine), which no registry
 * here serves at the version the code is written for: loads a picture into a view of the picker's screens.
 */
package com.luck.picture.lib.engine

import android.content.Context
import android.widget.ImageView

interface ImageEngine {
    fun loadImage(context: Context, url: String, imageView: ImageView)
}
