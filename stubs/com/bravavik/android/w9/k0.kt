/*
 * Stand-in for PictureSelector's entry (called here as com.bravavik.android.w9.k0), which no registry
 * here serves. b(fragment) starts a request; k(mode) opens the gallery for that kind of media and
 * w(listener) leaves it open on screen, waiting for the user: the files the user picks reach the
 * listener through [pick] (only those of the opened kind, at most the o0 count), a cancel through [cancel].
 * v0 shows a picture of the list in a preview window drawn by the A engine. Style, orientation,
 * crop/compress and preselection options are taken and not applied.
 */
package com.bravavik.android.w9

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bravavik.android.fa.b as MimeType
import com.bravavik.android.pa.i
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import java.net.URLConnection

class k0 private constructor(private val fragment: Fragment) {
    /** Loads a picture into a view of the picker's screens. */
    interface Engine {
        fun loadImage(context: Context, url: String, imageView: ImageView)
    }

    private var mode = 0
    private var max = Int.MAX_VALUE
    private var engine: Engine? = null
    private var listener: i<LocalMedia>? = null

    fun k(chooseMode: Int) = apply { mode = chooseMode }
    fun o(style: Int) = this
    fun i1(style: Int) = this
    fun a1(orientation: Int) = this
    fun o0(maxSelectNum: Int) = apply { max = maxSelectNum }
    fun A(engine: Engine?) = apply { this.engine = engine }
    fun I(enabled: Boolean) = this
    fun z0(value: Float) = this
    fun s0(value: Int) = this
    fun H0(selected: List<LocalMedia>?) = this

    /** Opens the gallery; [listener] gets the user's pick. */
    fun w(listener: i<LocalMedia>) {
        this.listener = listener
        open = this
    }

    /** Shows medias[position] in a preview window. */
    fun v0(position: Int, medias: List<LocalMedia?>) {
        val context = fragment.requireContext()
        val view = ImageView(context)
        medias.getOrNull(position)?.path?.let { engine?.loadImage(context, it, view) }
        Dialog(context).apply { setContentView(view) }.show()
    }

    companion object {
        @JvmStatic
        fun b(fragment: Fragment) = k0(fragment)

        /** The gallery open on screen, waiting for the user. */
        var open: k0? = null
            private set

        /** The user picks [files] in the open gallery: each as a LocalMedia of its path and MIME type. */
        @JvmStatic
        fun pick(vararg files: File) {
            val g = open ?: return
            open = null
            val medias = files.map { f ->
                val type = URLConnection.guessContentTypeFromName(f.name)
                LocalMedia(f.absolutePath, 0, MimeType.c(type), type).apply { realPath = f.absolutePath }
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
