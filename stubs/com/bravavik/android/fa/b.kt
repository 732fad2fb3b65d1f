/*
 * Stand-in for PictureSelector's media-type helper (called here as com.bravavik.android.fa.b), which no
 * registry here serves: the picker's choose mode for pictures and the kind of a MIME type.
 */
package com.bravavik.android.fa

object b {
    /** The choose mode (and kind) of pictures. */
    @JvmStatic
    fun w(): Int = 1

    /** The kind of [mimeType]: 2 video, 3 audio, else 1 (picture). */
    @JvmStatic
    fun c(mimeType: String?): Int = when {
        mimeType?.startsWith("video") == true -> 2
        mimeType?.startsWith("audio") == true -> 3
        else -> 1
    }
}
