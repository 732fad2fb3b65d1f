/*
 * Loads wallpaper media lists, detail lists and coin data through one shared ListRepository and
 * publishes each result into its own LiveData for observers. Each load method starts a GlobalScope
 * coroutine, calls the repository, then posts the result, so callers invoke a load method and
 * observe the matching field. finishTask instead posts the task id with the configured HTTP client
 * and, on success, asks the task service from KueRouter to refresh.
 */
package com.zm.module.wallpaper.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.module.mine.repository.ListRepository
import com.zm.module.wallpaper.data.CoinEntity
import com.zm.module.wallpaper.data.MediaEntityItem

import configs.getHttp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import service.ITaskService

import kotlin.coroutines.CoroutineContext

class ListViewModel : ViewModel(), CoroutineScope {

    val listData = MutableLiveData<List<MediaEntityItem>?>()
    val detailedList = MutableLiveData<List<MediaEntityItem>?>()

    val coinData = MutableLiveData<CoinEntity?>()


    companion object {
        const val VERSION = 1
        // Held in the companion, so every ListViewModel instance shares one repository.
        private val repository = ListRepository()
        fun getRepository(): ListRepository {
            return repository
        }
    }

    fun finishTask(id: Int) {
        GlobalScope.launch {
            getHttp(Kue.kue).post {
                url = "ciCommon/task/bddTask/finishTask"
                data = mapOf("id" to id)
                // refresh(false) runs only after a successful post; a failure goes to the empty
                // catch and changes nothing.
                then { (KueRouter.service("/task/service") as ITaskService).refresh(false) }
                catch { }
            }
        }
    }

    fun loadDetailedData(id: Int, type: Int) {
        GlobalScope.launch {
            val detailedData = getRepository().getDetailedData(id, type)
            // A null response posts null rather than keeping the previous list; postValue is
            // needed because GlobalScope runs off the main thread.
            detailedList.postValue(detailedData?.list)
        }
    }

    fun loadListData(id: Int, page: Int, size: Int) {
        GlobalScope.launch {
            val mediaData = getRepository().getMediaData(id, page, size)
            listData.postValue(mediaData?.list)
        }
    }

    // A new supervisor job is created on every access
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.Main

    override fun onCleared() {
        super.onCleared()
        cancel()
    }

    fun requestChargeCoin() {

        GlobalScope.launch {
            val data = getRepository().requestChargeCoin()


            coinData.postValue(data)
        }

    }

    fun playMp3(id: String) {
        GlobalScope.launch {
            // The result is not used and nothing is posted to LiveData.
            getRepository().requestMP3(id)

        }
    }

}
