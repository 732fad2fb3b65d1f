/*
 * Pins WallpaperData equality: two objects made from one path differ, yet copy() equals its
 * source. Equality therefore follows a per-construction value that copy() carries over.
 */
package com.zm.module.wallpaper.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class WallpaperDataTest {
    @Test
    fun eachWallpaperIsUniqueEvenWithTheSamePath() {
        val a = WallpaperData("/sdcard/a.jpg")
        assertNotEquals(a, WallpaperData("/sdcard/a.jpg"))
        assertEquals(a, a.copy())
    }
}
