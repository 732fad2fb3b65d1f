package com.zm.module.wallpaper.data

/** Coins just credited. */
data class CoinEntity(val coin: Int)
