/*
 * Int constants, kept at source level only, that limit wallpaper target parameters: applyBitmap
 * maps LOCK and DESKTOP to single screens, ALL to both.
 */
package com.zm.module.wallpaper.util

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@IntDef(WallpaperType.ALL, WallpaperType.LOCK, WallpaperType.DESKTOP)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class WallpaperType {
    companion object {
        const val ALL = 0
        const val LOCK = 1
        const val DESKTOP = 2
    }
}
