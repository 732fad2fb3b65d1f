package com.zm.module.wallpaper.data

/** An operation popup (strategy dialog); close_rate is the percent chance that closing counts as a click. */
data class OperateEntity(val strategy_id: Int, val flag: String?, val close_rate: Int, val dialog_img: String?)
