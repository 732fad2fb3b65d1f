package com.zm.module.wallpaper.data

/** One choice of the auto-change period: [time] in ms, its label and the ids of its row, label and check mark. */
data class CycleData(val time: Int, val text: String, val clickResId: Int, val textResId: Int, val valueResId: Int)
