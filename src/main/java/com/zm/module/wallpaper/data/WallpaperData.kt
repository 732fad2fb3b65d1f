/*
 * Wallpaper entry whose uniq defaults to a new random UUID per instance.
 */
package com.zm.module.wallpaper.data

import java.util.UUID

data class WallpaperData(var path: String?, val uniq: String = UUID.randomUUID().toString(),val url:String?=null)
