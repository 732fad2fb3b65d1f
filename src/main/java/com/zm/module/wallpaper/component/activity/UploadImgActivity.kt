/*
 * Keeps one chosen file in file. It comes either from the LocalMedia passed in or from a content
 * picker, whose result is copied into the cache directory. show records the file and updates the
 * label and the preview. upload posts that file with type code 2 for a picture and 1 for a video
 * and disables the submit button while the request is out. It re-enables the button on the UI
 * thread whether the request succeeds or fails.
 */
package com.zm.module.wallpaper.component.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.luck.picture.lib.entity.LocalMedia
import com.zm.common.Kue
import com.zm.common.utils.ToastUtils
import com.zm.module.wallpaper.R
import com.zm.module.wallpaper.data.UploadImgResp
import configs.API
import configs.get
import configs.getHttp
import configs.load
import java.io.File

/**
 * Uploads a picture ("img", the picked LocalMedia) or, with "isImg" false, a video the user picks
 * here, to the server (API.UPLOAD_IMG, answered with UploadImgResp); closes once it is uploaded.
 */
@Route(path = "/module_publish/upload_img")
class UploadImgActivity : AppCompatActivity() {
    /**
     * Read once from the intent in onCreate. It sets the picker's MIME type, whether a preview is
     * loaded and the type code sent with the upload.
     */
    private var isImg = true
    /**
     * Null until something is picked; upload will not run while it is null.
     */
    private var file: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_img)
        isImg = intent.getBooleanExtra("isImg", true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_upload_pick).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType(if (isImg) "image/*" else "video/*"), PICK)
        }
        findViewById<TextView>(R.id.tv_upload_submit).setOnClickListener { upload() }
        intent.getParcelableExtra<LocalMedia>("img")?.let {
            // The paths are tried in this order, and the first non-null one is used.
            show(File(it.realPath ?: it.androidQToPath ?: it.compressPath ?: it.path))
        }
    }

    private fun show(picked: File) {
        file = picked
        findViewById<TextView>(R.id.tv_upload_pick).text = picked.name
        if (isImg) findViewById<ImageView>(R.id.iv_upload_img).load(picked)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode != PICK || resultCode != RESULT_OK || uri == null) return
        // The picked content Uri is not a file path, so its bytes are copied into a new cache file
        // named by the current time in ms, giving each pick its own file.
        val copy = File(cacheDir, "upload_" + System.currentTimeMillis())
        // If the resolver returns no stream, the method returns and the previously chosen file
        // stays.
        contentResolver.openInputStream(uri)?.use { input -> copy.outputStream().use { input.copyTo(it) } } ?: return
        show(copy)
    }

    private fun upload() {
        // With nothing picked this shows a toast and returns without a request.
        val picked = file ?: return ToastUtils.toast(getString(R.string.upload_pick))
        val submit = findViewById<TextView>(R.id.tv_upload_submit)
        submit.isEnabled = false
        getHttp(Kue.kue).post {
            url = API.UPLOAD_IMG
            data = mapOf("file" to picked, "type" to if (isImg) 2 else 1)
            // A response whose url is missing or empty counts as a failed upload.
            then { body ->
                val resp = get(body, UploadImgResp::class.java)
                runOnUiThread {
                    submit.isEnabled = true
                    if (resp?.url.isNullOrEmpty()) ToastUtils.toast("上传失败") else {
                        ToastUtils.toast("上传成功")
                        finish()
                    }
                }
            }
            catch {
                runOnUiThread {
                    submit.isEnabled = true
                    ToastUtils.toast("上传失败")
                }
            }
        }
    }

    companion object {
        private const val PICK = 1
    }
}
