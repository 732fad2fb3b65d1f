/*
 * Stand-in for PictureSelector's media-type helper (com.luck.picture.lib.config.PictureMimeType), which no
 * registry here serves at the version the code is written for: the picker's choose mode for pictures and
 * the kind of a MIME type.
 */
package com.luck.picture.lib.config

object PictureMimeType {
    /** The choose mode (and kind) of pictures. */
    @JvmStatic
    fun ofImage(): Int = 1

    /** The kind of [mimeType]: 2 video, 3 audio, else 1 (picture). */
    @JvmStatic
    fun getMimeType(mimeType: String?): Int = when {
        mimeType?.startsWith("video") == true -> 2
        mimeType?.startsWith("audio") == true -> 3
        else -> 1
    }
}
