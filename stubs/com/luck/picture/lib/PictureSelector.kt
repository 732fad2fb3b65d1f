/*
 * Stand-in for PictureSelector's entry (com.luck.picture.lib.PictureSelector), which no registry here
 * serves at the version the code is written for. create(fragment) starts a request; openGallery(mode)
 * opens the gallery for that kind of media and forResult(listener) leaves it open on screen, waiting for
 * the user: the files the user picks reach the listener through [pick] (only those of the opened kind, at
 * most the maxSelectNum count), a cancel through [cancel]. openExternalPreview shows a picture of the list
 * in a preview window drawn by the image engine. Style, orientation, compress and preselection options
 * are taken and not applied.
 */
package com.luck.picture.lib

import android.app.Dialog
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import java.io.File
import java.net.URLConnection

class PictureSelector private constructor(private val fragment: Fragment) {
    private var mode = 0
    private var max = Int.MAX_VALUE
    private var engine: ImageEngine? = null
    private var listener: OnResultCallbackListener<LocalMedia>? = null

    fun openGallery(chooseMode: Int) = apply { mode = chooseMode }
    fun themeStyle(style: Int) = this
    fun theme(style: Int) = this
    fun setRequestedOrientation(orientation: Int) = this
    fun maxSelectNum(maxSelectNum: Int) = apply { max = maxSelectNum }
    fun imageEngine(engine: ImageEngine?) = apply { this.engine = engine }
    fun isCompress(enabled: Boolean) = this
    fun queryMaxFileSize(fileMb: Float) = this
    fun minimumCompressSize(kb: Int) = this
    fun selectionData(selected: List<LocalMedia>?) = this

    /** Opens the gallery; [listener] gets the user's pick. */
    fun forResult(listener: OnResultCallbackListener<LocalMedia>) {
        this.listener = listener
        open = this
    }

    /** Shows medias[position] in a preview window. */
    fun openExternalPreview(position: Int, medias: List<LocalMedia?>) {
        val context = fragment.requireContext()
        val view = ImageView(context)
        medias.getOrNull(position)?.path?.let { engine?.loadImage(context, it, view) }
        Dialog(context).apply { setContentView(view) }.show()
    }

    companion object {
        @JvmStatic
        fun create(fragment: Fragment) = PictureSelector(fragment)

        /** The gallery open on screen, waiting for the user. */
        var open: PictureSelector? = null
            private set

        /** The user picks [files] in the open gallery: each as a LocalMedia of its path and MIME type. */
        @JvmStatic
        fun pick(vararg files: File) {
            val g = open ?: return
            open = null
            val medias = files.map { f ->
                val type = URLConnection.guessContentTypeFromName(f.name)
                LocalMedia(f.absolutePath, 0, PictureMimeType.getMimeType(type), type).apply { realPath = f.absolutePath }
            }
            g.listener?.onResult(medias.filter { it.chooseModel == g.mode }.take(g.max).toMutableList())
        }

        /** The user leaves the open gallery. */
        @JvmStatic
        fun cancel() {
            val g = open ?: return
            open = null
            g.listener?.onCancel()
        }
    }
}
