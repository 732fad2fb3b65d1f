/*
 * Fetches task entries from WallPaperRepository on a GlobalScope coroutine and posts them into a
 * private LiveData, which views reach through getTasks after calling loadTasks.
 */
package com.zm.module.wallpaper.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.zm.module.wallpaper.data.TaskEntity
import com.zm.module.wallpaper.repository.WallPaperRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WallPaperModel : ViewModel() {


    private val tasks = MutableLiveData<List<TaskEntity>>()

    fun loadTasks() {
        GlobalScope.launch {
            val taskList = WallPaperRepository.getTasks()
            tasks.postValue(taskList)
        }
    }

    /**
     * Returns the mutable instance itself, so callers can also set values on it.
     */
    fun getTasks(): MutableLiveData<List<TaskEntity>> {
        return tasks
    }


}
