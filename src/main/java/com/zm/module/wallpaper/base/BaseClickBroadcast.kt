package com.zm.module.wallpaper.base

import android.content.BroadcastReceiver

/** A receiver of the app's notification-button clicks. */
abstract class BaseClickBroadcast : BroadcastReceiver()
