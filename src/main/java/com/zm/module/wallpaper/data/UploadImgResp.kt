/*
 * Holds an upload response with a nullable image value and nullable URL.
 */
package com.zm.module.wallpaper.data

data class UploadImgResp(val img: String?, val url: String?)
