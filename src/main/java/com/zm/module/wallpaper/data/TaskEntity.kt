package com.zm.module.wallpaper.data

/** A task; receive_coin_status 0 means its coins are not received yet. */
data class TaskEntity(val id: Int, val coin: Int?, val receive_coin_status: Int?)
