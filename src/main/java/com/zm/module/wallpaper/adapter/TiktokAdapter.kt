package com.zm.module.wallpaper.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bravavik.android.preload.PreloadManager
import com.bumptech.glide.Glide
import com.zm.module.wallpaper.R
import com.zm.module.wallpaper.data.MediaBean
import com.zm.module.wallpaper.view.TikTokView

/**
 * One page per item of [items] (the list the activity changes). A media page shows its cover and
 * actions and has its video preloaded; an ad page shows only its ad container. Each page view
 * carries its [ViewHolder] as its tag; items are only ever appended, so a page keeps its position.
 */
class TiktokAdapter(private val context: Context, private val items: List<MediaBean>) : PagerAdapter() {
    private val preload = PreloadManager.getInstance(context)

    class ViewHolder(view: View) {
        @JvmField
        var position = 0
        @JvmField
        val container = view.findViewById<View>(R.id.container) as FrameLayout
        @JvmField
        val tikTokView = view.findViewById<View>(R.id.tiktok_View) as TikTokView
        @JvmField
        val adContainer = view.findViewById<View>(R.id.ad_container) as FrameLayout
    }

    override fun getCount() = items.size

    override fun isViewFromObject(view: View, any: Any) = view === any

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.item_tiktok_page, container, false)
        val holder = ViewHolder(view)
        view.tag = holder
        holder.position = position
        val bean = items[position]
        holder.tikTokView.visibility = if (bean.isAD) View.GONE else View.VISIBLE
        holder.adContainer.visibility = if (bean.isAD) View.VISIBLE else View.GONE
        if (!bean.isAD) {
            holder.tikTokView.setMediaBean(bean)
            Glide.with(context).load(bean.pic).into(holder.tikTokView.findViewById<View>(R.id.bodyImage) as ImageView)
            if (bean.mediaType == 1) preload.addPreloadTask(bean.videoUrl, position)
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        val view = any as View
        container.removeView(view)
        val holder = view.tag as ViewHolder
        if (holder.position < items.size) preload.removePreloadTask(items[holder.position].videoUrl)
    }
}
