/*
 * Wallpaper record with numeric id, sort and hit, plus non-null text fields.
 */
package com.zm.module.wallpaper.data

data class WallpaperNetData(val id: Int, val sort: Int, val hit: Int, val pic: String, val preface: String)
