/*
 * Stand-in for the device's wallpaper service, switched on for every run in robolectric.properties:
 * Robolectric 4.18.1's own WallpaperManager shadow cannot load under SDK 35 (it names an API 36
 * type). This one keeps the bitmaps the app sets.
 */
package com.zm.module.wallpaper.component.fragment

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.InputStream

@Implements(WallpaperManager::class)
class WallpaperShadow {
    @Implementation
    protected fun setBitmap(bitmap: Bitmap?, visibleCropHint: Rect?, allowBackup: Boolean, which: Int): Int {
        if (which and WallpaperManager.FLAG_SYSTEM != 0) home = bitmap
        if (which and WallpaperManager.FLAG_LOCK != 0) lock = bitmap
        return 1
    }

    @Implementation
    protected fun setStream(stream: InputStream, crop: Rect?, backup: Boolean, which: Int) =
        setBitmap(BitmapFactory.decodeStream(stream), crop, backup, which)

    companion object {
        var home: Bitmap? = null
        var lock: Bitmap? = null
    }
}
