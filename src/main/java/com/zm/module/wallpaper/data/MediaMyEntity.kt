package com.zm.module.wallpaper.data

/** A page of the user's uploads. */
data class MediaMyEntity(val data: List<MediaEntityItem>?)
