/*
 * Fetches wallpaper media pages, a user's uploads and tab lists, and sends an MP3 play request,
 * all as POST calls on the shared Kue HTTP client with synch set to true. Each fetch method parses
 * the returned result into its entity type, or returns null when the call gives no result.
 */
package com.zm.module.wallpaper.repository

import com.zm.common.Kue
import com.zm.module.wallpaper.data.MediaEntity
import com.zm.module.wallpaper.data.MediaMyEntity
import com.zm.module.wallpaper.data.TabEntity
import configs.API
import configs.get
import configs.getHttp

class ItemRepository {

    //***************************** base method *****************************

    fun getMediaData(type: Int, pager: Int): MediaEntity? {
        var result = Kue.kue.getHttp().post {
            // The path is type, then the literal "all", then the page; for example, type 2 and
            // pager 3 append "2/all/3".
            url = API.GET_MEDIE_DATA + type+ "/" + "all" + "/" + pager
            synch = true
        }
        return result?.run { get(MediaEntity::class.java) }
    }
    fun getMyUploadData(type: Int, pager: Int): MediaMyEntity? {
        var result = Kue.kue.getHttp().post {
            url = "/sucai/myUploads"
            // Unlike the other calls, the page goes into the request data under the key
            // "pageSize", not into the URL.
            data = mapOf("type" to type , "pageSize" to pager)
            synch = true
        }
        return result?.run { get(MediaMyEntity::class.java) }
    }
    fun getSingleClassMediaData(type: Int,id: Int, pager: Int): MediaEntity? {
        var result = Kue.kue.getHttp().post {
            // The path is laid out as in getMediaData, with id in place of "all"; for example,
            // type 2, id 7 and pager 1 append "2/7/1".
            url = API.GET_MEDIE_DATA + type+ "/" + id + "/" + pager
            synch = true
        }
        return result?.run { get(MediaEntity::class.java) }
    }
    fun getTabData(type: Int) : TabEntity? {
        var result = Kue.kue.getHttp().post {
            headers = mapOf("Content-Type" to "application/json")
            url = API.GET_TAB + type
            synch = true
        }
        return result?.run { get(TabEntity::class.java) }
    }
    /**
     * The post's result is ignored, so callers get no response or failure signal.
     */
    fun requestMP3(id: String) {
        Kue.kue.getHttp().post {
            url = API.REQUEST_MP3_PLAY + id
            synch = true
        }
    }

}
