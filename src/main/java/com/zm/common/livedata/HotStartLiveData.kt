package com.zm.common.livedata

import androidx.lifecycle.MutableLiveData

/** True once the app came back to the front (hot start) and its pending intent was handed on. */
object HotStartLiveData : MutableLiveData<Boolean>()
