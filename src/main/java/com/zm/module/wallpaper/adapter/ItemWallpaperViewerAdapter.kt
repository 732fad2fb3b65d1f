/*
 * Shows a list of WallpaperData images in a RecyclerView and passes item taps and delete-button
 * taps to optional callbacks. Each image is loaded with Glide from the item's local path, or from
 * its url when there is no path. An edit-mode flag decides whether each row's delete button is
 * visible. toggleEditMode flips that flag and rebinds every row.
 */
package com.zm.module.wallpaper.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zm.module.wallpaper.R
import com.zm.module.wallpaper.data.WallpaperData

class ItemWallpaperViewerAdapter(mList: List<WallpaperData>) : RecyclerView.Adapter<ItemWallpaperViewerAdapter.VH>() {

    var deleteClickListener: ((WallpaperData)->Unit)? = null
    var itemClickListener: ((WallpaperData)->Unit)? = null

    /**
     * The constructor's list is stored as given and is not copied.
     */
    private val wallpapers: List<WallpaperData> = mList

    private var editMode = false

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.iv_wallpaper)
        val deleteButton: View = itemView.findViewById(R.id.iv_del_wallpaper)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_wallpaper_viewer, parent, false)
        return VH(itemView)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // Skips binding when the position is past the end of the list.
        if (position >= wallpapers.size) {
            return
        }

        val entity = wallpapers[position]

        Glide.with(holder.image).load(entity.path ?: entity.url).into(holder.image)

        // INVISIBLE rather than GONE keeps the button's space, so rows keep their layout when edit
        // mode changes.
        holder.deleteButton.visibility = if (editMode) View.VISIBLE else View.INVISIBLE

        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(entity)
        }

        holder.deleteButton.setOnClickListener {
            deleteClickListener?.invoke(entity)
        }
    }

    override fun getItemCount(): Int {
        return wallpapers.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun toggleEditMode(status: (Boolean)->Unit) {
        // The flag is flipped first, then every row is rebound, and only then is the new state
        // passed to the caller.
        editMode = !editMode
        notifyDataSetChanged()
        status(editMode)
    }
}
