package com.zm.module.wallpaper.data

/** The categories of a media type. */
data class TabEntity(val list: List<TabEntityItem>?)
