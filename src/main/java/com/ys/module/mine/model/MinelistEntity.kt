package com.ys.module.mine.model

/** A row of the Mine menu: its title and the route it opens, with that route's arguments. */
data class MinelistEntity(val title: String, val path: String, val params: Map<String, Any?> = emptyMap())
