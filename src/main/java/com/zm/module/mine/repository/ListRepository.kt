/*
 * Posts requests through getHttp(Kue.kue) with synch set, building each url from an API constant
 * plus slash-joined path segments. A non-null response is mapped to MediaEntity or CoinEntity;
 * otherwise null is returned.
 */
package com.zm.module.mine.repository

import com.zm.common.Kue
import com.zm.module.wallpaper.data.CoinEntity
import com.zm.module.wallpaper.data.MediaEntity
import configs.API
import configs.get
import configs.getHttp

class ListRepository() {

     fun getDetailedData(type: Int, id: Int): MediaEntity?{
         val response = getHttp(Kue.kue).post {
            url=API.GET_DETAIL_DATA+"${type}/${id}"
            synch=true
        }
        return response?.get(MediaEntity::class.java)
    }

    fun getMediaData(type: Int, id: Int, pager: Int): MediaEntity?{
        val response = getHttp(Kue.kue).post {
            // For type 2, id 7 and pager 3, the url is GET_MEDIE_DATA followed by 2/7/3.
            url=API.GET_MEDIE_DATA+"${type}/${id}/${pager}"
            synch=true
        }
        return response?.get(MediaEntity::class.java)
    }

    fun requestChargeCoin(): CoinEntity?{
       val response = getHttp(Kue.kue).post {
           url=API.GET_CHARGE_COIN
           synch=true
       }
        return response?.get(CoinEntity::class.java)
    }

    fun requestMP3(id:String){
        getHttp(Kue.kue).post {
            // The response is discarded, so callers only trigger the request.
            url=API.REQUEST_MP3_PLAY+id
            synch=true

        }
    }

}
