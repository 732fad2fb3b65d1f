/*
 * Fetches the task list with one POST on the shared Kue client and parses the result as a
 * TaskEntity array, or returns null without one.
 */
package com.zm.module.wallpaper.repository

import com.zm.common.Kue
import com.zm.module.wallpaper.data.TaskEntity
import configs.getArray
import configs.getHttp

object WallPaperRepository {
    fun getTasks(): List<TaskEntity>? {
        var result = Kue.kue.getHttp().post {
            url = "ciCommon/task/bddTask/getTasks"
            synch = true
        }
        return result?.run { getArray(TaskEntity::class.java) }
    }
}
