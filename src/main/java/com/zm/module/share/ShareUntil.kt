/*
 * Sends text, images, animated emoji, web links and mini-program launches to WeChat and QQ through
 * their SDKs. Remote images are first fetched with Glide on a GlobalScope coroutine or an
 * AsyncTask pool thread, because Glide's blocking get must not run on the main thread. They are
 * then either copied into a Pictures subfolder or used straight from Glide's cache. WeChat
 * requests use either a fresh API instance per call or the cached wxApi from ensureWxApi. QQ
 * shares use the lazily created Tencent instance and report to uiListener.
 */
package com.zm.module.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.widget.Toast
import com.bravavik.android.util.BitmapUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import com.zm.common.router.KueRouter
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ShareUntil {
    const val APP_ID = "YOUR_QQ_APP_ID"
    /**
     * Thumbnail sizes in pixels: images use 100 by 177, while emoji use the width twice for a 100
     * by 100 square.
     */
    const val THUMB_WIDTH = 100
    const val THUMB_HEIGHT = 177
    val wechatPackage = "com.tencent.mm"


    /**
     * Lazy, so the Tencent instance is created on the first read of tencent rather than when the
     * object loads.
     */
    private val tencentLazy: Lazy<Tencent> = lazy {
        Tencent.createInstance(APP_ID, BaseApplication.app)
    }
    /**
     * Filled by the first ensureWxApi call and reused afterwards.
     */
    var wxApi: IWXAPI? = null

    /**
     * Sends plain text to a WeChat chat, reusing the text as the description, through a new API
     * instance registered just before sending.
     */
    fun shareText(text: String) {
        val textObject = WXTextObject()
        textObject.text = text
        val msg = WXMediaMessage()
        msg.mediaObject = textObject
        msg.description = text
        val req = SendMessageToWX.Req()
        req.transaction = buildTransactionId("text")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        val api = WXAPIFactory.createWXAPI(BaseApplication.app, "", true)
        api.registerApp("")
        api.sendReq(req)
    }
    fun shareBitmapToWx(bmp: Bitmap) {
        val webpage = WXImageObject(bmp)
        val msg = WXMediaMessage()
        msg.mediaObject = webpage

        // toJpegBytes encodes this scaled bitmap at quality 100 and then recycles it.
        val thumb = Bitmap.createScaledBitmap(bmp, THUMB_WIDTH, THUMB_HEIGHT, true)
        msg.thumbData = toJpegBytes(thumb)

        val req = SendMessageToWX.Req()
        req.transaction = buildTransactionId("img")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession // 分享到聊天界面  WXSceneTimeline是分享到朋友圈
        val api = WXAPIFactory.createWXAPI(BaseApplication.app, "", true)
        api.registerApp("")
        api.sendReq(req)
    }
    fun shareEmojiToWX(picUrl: String, bmp: Bitmap) {
        // Runs on a coroutine because downloadFile blocks on Glide's future; the emoji travels as
        // a file path so the animation is kept.
        GlobalScope.launch {
            // A failed or timed-out download ends the share here rather than crashing the app.
            val file = try { downloadFile(picUrl) } catch (e: Exception) { return@launch }
            val emoji = WXEmojiObject()
            emoji.emojiPath = file.absolutePath
            val msg = WXMediaMessage()
            msg.mediaObject = emoji
            // If the file cannot be decoded as a bitmap, the request is still sent, just without
            // thumbData.
            BitmapFactory.decodeFile(file.absolutePath)?.let {
                msg.thumbData = encodePngBytes(Bitmap.createScaledBitmap(it, THUMB_WIDTH, THUMB_WIDTH, true))
            }
            val req = SendMessageToWX.Req()
            req.transaction = buildTransactionId("emoji")
            req.message = msg
            req.scene = SendMessageToWX.Req.WXSceneSession
            ensureWxApi()?.sendReq(req)
        }
    }
    /**
     * Saves the image into the Pictures folder first, because the QQ image share takes a local
     * file path.
     */
    fun shareImageToQQ(url: String) {
        GlobalScope.launch {
            // A failed download or save ends the share here rather than crashing the app.
            val path = try { saveImageToPictures(url) } catch (e: Exception) { return@launch }
            shareLocalImageToQQ(path)
        }
    }
    /**
     * Uses the same save step as shareImageToQQ, then hands the path to shareLocalImageToWx, which
     * launches its own coroutine.
     */
    fun shareImageToWx(url: String) {
        GlobalScope.launch {
            // A failed download or save ends the share here rather than crashing the app.
            val path = try { saveImageToPictures(url) } catch (e: Exception) { return@launch }
            shareLocalImageToWx(path)
        }
    }
    fun shareWebToQQ(url: String, title: String, summary: String = "", img: String = "") {
        val params = Bundle()
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title)
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary)
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url)
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, img)
        // The result of the share is reported to uiListener, which shows a toast.
        this.tencent?.shareToQQ(BaseActivity.activity, params, uiListener)
    }
    /**
     * Runs on the AsyncTask thread pool because the thumbnail download inside the task blocks.
     */
    fun shareWebToWx(url: String, title: String, summary: String = "", img: String = "", sceneType: Int = 0) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(ShareWebpageToWxTask(url, title, summary, img, sceneType))
    }

    fun shareLocalImageToQQ(localUrl: String) {
        GlobalScope.launch {
            val params = Bundle()
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE)
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, localUrl)
            // The bundle is built on the background coroutine, and only the shareToQQ call with
            // the current activity moves to the main dispatcher.
            withContext(Dispatchers.Main) {
                tencent?.shareToQQ(BaseActivity.activity, params, uiListener)
            }
        }
    }
    fun shareLocalImageToWx(localUrl: String) {
        GlobalScope.launch {
            val imageObject = WXImageObject()
            // The full image is passed by path; only the thumbnail bytes are embedded in the
            // message.
            imageObject.imagePath = localUrl
            val msg = WXMediaMessage()
            msg.mediaObject = imageObject
            BitmapFactory.decodeFile(localUrl)?.let {
                // Unlike the emoji share, this thumbnail uses the 100 by 177 image size.
                msg.thumbData = encodePngBytes(Bitmap.createScaledBitmap(it, THUMB_WIDTH, THUMB_HEIGHT, true))
            }
            val req = SendMessageToWX.Req()
            req.transaction = buildTransactionId("img")
            req.message = msg
            req.scene = SendMessageToWX.Req.WXSceneSession
            ensureWxApi()?.sendReq(req)
        }
    }

    fun launchMiniProgram(appId: String, path: String) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = appId // 填小程序原始id
        req.path = path            // 拉起小程序页面的可带参路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE// 可选打开 开发版，体验版和正式版
        // Nothing is sent if ensureWxApi returns null.
        ensureWxApi()?.sendReq(req)
    }

    /**
     * Each read returns the same instance once the lazy value has been created.
     */
    val tencent: Tencent
        get() {
            return tencentLazy.value
        }

    fun ensureWxApi(): IWXAPI? {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(BaseApplication.app, "", true)
        }
        return wxApi
    }

    /**
     * Carries the share arguments to a pool thread. run downloads the thumbnail, builds the
     * webpage message and sends it with a new API instance.
     */
    private class ShareWebpageToWxTask(
        val url: String,
        val title: String,
        val des: String,
        val img: String,
        val sceneType: Int
    ) : Runnable {
        override fun run() {
            val webpage = WXWebpageObject()
            webpage.webpageUrl = url
            val msg = WXMediaMessage(webpage)
            msg.title = title
            msg.description = des
            // With an empty img no download is made, and a failed download returns null; in both
            // cases the message has no thumbnail.
            if (img.isNotEmpty()) {
                loadThumbnailBytes(img)?.run {
                    // thumbnail limited to 32 KB
                    msg.thumbData = BitmapUtils.compressToJpeg(BitmapFactory.decodeByteArray(this, 0, this.size), 32768)
                }
            }

            val req = SendMessageToWX.Req()
            req.transaction = buildTransactionId("webpage")
            req.message = msg
            // sceneType 0 sends to a chat; 1 or any other value posts to the timeline.
            req.scene = if (sceneType == 0) {
                SendMessageToWX.Req.WXSceneSession
            } else {
                SendMessageToWX.Req.WXSceneTimeline
            }
            val api = WXAPIFactory.createWXAPI(BaseApplication.app, "", true)
            api.registerApp("")
            api.sendReq(req)
        }
    }
    /**
     * Shared by every QQ share call. Each callback shows a short toast on KueRouter.context for
     * cancel, success or error.
     */
    val uiListener = object : IUiListener {
        override fun onCancel() {
            Toast.makeText(KueRouter.context, "分享取消", Toast.LENGTH_SHORT).show()
        }

        override fun onComplete(response: Any?) {
            Toast.makeText(KueRouter.context, "分享成功", Toast.LENGTH_SHORT).show()
        }

        override fun onError(error: UiError?) {
            Toast.makeText(KueRouter.context, "分享错误", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Any Throwable, such as an interruption or a bad url, yields null so that the share goes on
     * without a thumbnail.
     */
    private fun loadThumbnailBytes(url: String): ByteArray? {
        val opt = RequestOptions().override(100, 100)
        return try {
            // Blocks until Glide has the file cached, then reads the whole file into memory.
            var thumb = Glide.with(BaseActivity.activity).downloadOnly().apply(opt).load(url).submit().get()
            thumb.readBytes()
        } catch (ex: Throwable) {
            null
        }
    }

    /**
     * Recycles its input after encoding, so callers must not use that bitmap afterwards.
     */
    fun toJpegBytes(bitmap: Bitmap): ByteArray {
        val output = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
        return output.toByteArray()
    }

    private fun encodePngBytes(bmp: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 30 is ignored.
        bmp.compress(Bitmap.CompressFormat.PNG, 30, baos)
        baos.close()
        return baos.toByteArray()
    }

    /**
     * A type of img with a clock reading of 12345 ms gives img12345; a null type gives just 12345.
     */
    private fun buildTransactionId(type: String?): String {
        return if (type == null) {
            System.currentTimeMillis().toString()
        } else {
            "${type}${System.currentTimeMillis()}"
        }
    }

    /**
     * Blocks on the Glide download, then copies the cached file into doutu_share_img under the
     * public Pictures directory and returns its absolute path. Download or copy errors reach the
     * caller, which ends the share.
     */
    private fun saveImageToPictures(url: String): String {
        val file = Glide.with(BaseActivity.activity).downloadOnly().load(url).submit().get()
        val pictures = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).absoluteFile
        val dir = File(pictures, "doutu_share_img")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // Only a url ending in .gif keeps the .gif extension; any other image is named .jpg
        // without re-encoding its bytes.
        val name = if (url.endsWith(".gif")) {
            "${System.currentTimeMillis()}.gif"
        } else {
            "${System.currentTimeMillis()}.jpg"
        }
        val image = File(dir, name)
        image.createNewFile()
        // Overwrite is true, so the empty file just created is replaced by the downloaded bytes.
        file.copyTo(image, true)

        return image.absolutePath
    }

    fun downloadFile(url: String): File {
        // 60 * 1000 ms gives a one-minute timeout; the result is Glide's cached copy of the file,
        // returned after a blocking wait.
        val opt = RequestOptions().timeout(60 * 1000)
        return Glide.with(BaseActivity.activity)
            .downloadOnly()
            .apply(opt)
            .load(url)
            .submit()
            .get()
    }

}
