package com.zm.common.router

/** Enter/exit animations of a routed screen. */
enum class Animations(val enter: Int, val exit: Int) {
    DEFAULT(android.R.anim.fade_in, android.R.anim.fade_out)
}
