package com.zm.module.wallpaper.data

/** A page of media items. */
data class MediaEntity(val list: List<MediaEntityItem>?)
