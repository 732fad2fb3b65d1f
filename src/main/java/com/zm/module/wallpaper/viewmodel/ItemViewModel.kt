/*
 * Loads wallpaper tabs, one category's media page and the user's uploads through a shared
 * repository, and publishes each result into its own LiveData, which screens observe through the
 * matching getters. Each load runs in GlobalScope and delivers its result with postValue, so it
 * can finish off the main thread.
 */
package com.zm.module.wallpaper.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.module.wallpaper.data.MediaEntityItem
import com.zm.module.wallpaper.data.TabEntityItem
import com.zm.module.wallpaper.repository.ItemRepository

import configs.getErrorCode
import configs.getHttp

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import service.ITaskService

class ItemViewModel : ViewModel(), CoroutineScope {
    /**
     * 导航栏目列表
     * */
    private val tabs: MutableLiveData<List<TabEntityItem>> = MutableLiveData()
    /**
     * 单个分类栏目列表
     * */
    private val mediaList: MutableLiveData<List<MediaEntityItem>> = MutableLiveData()

    /**
     * 我的上传列表
     * */
    private val myUploads: MutableLiveData<List<MediaEntityItem>> = MutableLiveData()

    companion object {
        // A single repository held in the companion, so every ItemViewModel instance uses the same
        // one.
        private val repository: ItemRepository = ItemRepository()

        const val VERSION = 1

        fun getRepository(): ItemRepository {
            return repository
        }
    }

    fun getMyUploads() = myUploads

    fun loadMyUploadData(page: Int, pageSize: Int) {
        GlobalScope.launch {
            // Because run is called on the nullable result, a missing response or missing data
            // posts null instead of skipping the update, so observers must handle null.
            getRepository().getMyUploadData(page, pageSize)?.data.run {
                getMyUploads().postValue(this)
            }
        }
    }

    fun getMediaList() = mediaList

    fun loadSingleClassMedia(classId: Int, page: Int, pageSize: Int) {
        GlobalScope.launch {
            // Same null rule as the uploads load: if the response or its list is missing, null is
            // posted to mediaList.
            getRepository().getSingleClassMediaData(classId, page, pageSize)?.list.run {
                getMediaList().postValue(this)
            }
        }
    }

    fun loadTab(tabId: Int) {
        GlobalScope.launch {
            getRepository().getTabData(tabId)?.list.run {
                getTabs().postValue(this)
            }
        }
    }

    fun getTabs() = tabs

    /**
     * Reports the task id as finished; only a response whose error code is 0 triggers a
     * refresh(false) of the task service. A null or non-zero code is ignored, and failures are
     * swallowed by the empty catch.
     */
    fun finishTask(id: Int) {
        GlobalScope.launch {
            getHttp(Kue.kue).post {
                url = "ciCommon/task/bddTask/finishTask"
                data = mapOf("id" to id)

                then {
                    getErrorCode(it)?.let { code ->
                        if (code == 0) {
                            (KueRouter.service("/task/service") as ITaskService).refresh(false)
                        }
                    }
                }
                `catch` {

                }

            }
        }
    }

    /**
     * Runs the request and discards its result; nothing is published.
     */
    fun requestMP3Play(id: String) {
        GlobalScope.launch {
            getRepository().requestMP3(id)
        }
    }

    /**
     * A new SupervisorJob is created each time this context is read, paired with the main
     * dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.Main

    override fun onCleared() {
        super.onCleared()
        cancel()
    }
}
