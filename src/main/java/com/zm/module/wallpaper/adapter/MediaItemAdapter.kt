/*
 * Shows a two-column grid of MediaBean entries in which each entry's isAD flag picks between a
 * media row and an ad row. Media rows load a rounded thumbnail with Glide and show the title, the
 * hit count and an icon chosen by media type. Tapping a media row pushes the BROWSE route with the
 * item's fields and the single flag. Ad rows host a view the item already carries in layout, moved
 * into the row's container, and the row is hidden when there is none. Cell sizes come from the
 * screen width.
 */
package com.zm.module.wallpaper.adapter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bravavik.android.transform.MyRoundCorner
import com.zm.common.adapter.ItemViewHolder
import com.zm.common.adapter.OnItemClickListener
import com.zm.common.router.Animations
import com.zm.common.router.KueRouter
import com.zm.common.utils.ScreenUtils.Companion.dpToPxInt
import com.zm.common.utils.ScreenUtils.Companion.getScreenWidth
import com.zm.module.wallpaper.R
import com.zm.module.wallpaper.data.MediaBean

class MediaItemAdapter constructor(
    fragment: LifecycleOwner,
    _router: KueRouter,
    _data: ArrayList<MediaBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Overwritten on every bind, so it holds only the most recently bound item.
     */
    lateinit var itemData: MediaBean

    val items: ArrayList<MediaBean> = _data
    val lifecycleOwner: LifecycleOwner = fragment

    private val router: KueRouter = _router
    /**
     * Both view types are returned by getItemViewType: 0 for media and 1 for ads.
     */
    private var mediaViewType = 0x0
    private val adViewType = 0x1

    /**
     * Two columns with 8dp removed in total. For example, on a 1080 px screen where 8dp is 24 px,
     * the width is (1080 - 24) / 2 = 528.
     */
    val itemWidth = (getScreenWidth() - dpToPxInt(8f)) / 2

    /**
     * Uses a 9:16 portrait ratio. For example, 528 * 16 / 9.0 = 938.67, which truncates to 938.
     */
    var itemHeight: Int =
        (itemWidth * 16 / 9.0).toInt()

    var onItemClickListener: OnItemClickListener<MediaBean>? = null

    /**
     * Shared by every ad row and used when adding the ad view to its container, so that the view
     * fills the container and is centred in it.
     */
    var layoutParams: FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )

    val requestOptions: RequestOptions =
        RequestOptions()
            .placeholder(R.drawable.icon_def_loading)//加载占位图
            .error(R.drawable.icon_def_end)//加载失败占位图
            .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存全尺寸
            .transform(MyRoundCorner(10))

    /**
     * positionStart is read before addAll, so it equals the old size. For example, with 10 items
     * and 4 added, the range reported starts at 10 and has 4 items. The local itemCount hides the
     * property of the same name.
     */
    fun addItems(datas: List<MediaBean>) {
        val positionStart = itemCount
        items.addAll(datas)
        val itemCount = datas.size
        notifyItemRangeInserted(positionStart, itemCount)
    }

    /**
     * Returns null instead of throwing when pos is out of range.
     */
    fun getItem(pos: Int) = items.getOrNull(pos)

    override fun getItemCount(): Int = items.size

    var single = false

    /**
     * Indexes items directly, so an out-of-range position throws.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return if (item.isAD)
            adViewType
        else
            mediaViewType
    }

    /**
     * single is read only when a row is tapped, so a change applies to later taps without a
     * rebind.
     */
    fun setSingleMode(_single: Boolean) {
        single = _single
    }

    class MediaItemViewHolder(itemView: View) :
        ItemViewHolder<MediaBean>(itemView) {
        var image: AppCompatImageView
        var title: AppCompatTextView
        var playCount: AppCompatTextView
        var playIcon: AppCompatImageView

        init {
            image = itemView.findViewById(R.id.image)
            title = itemView.findViewById(R.id.title)
            playCount = itemView.findViewById(R.id.play_num)
            playIcon = itemView.findViewById(R.id.playIv)
        }
    }

    class AdViewHolder(view: View) : ItemViewHolder<MediaBean>(view) {
        var adContainer: FrameLayout


        init {
            adContainer = view.findViewById(R.id.frame_ad)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MediaItemViewHolder) {
            itemData = items[position]

            Glide
                .with(holder.itemView.context)
                .load(itemData.pic)
                .apply(requestOptions)
                .into(holder.image)

            // The tap listener reads the item from the tag instead of itemData, because itemData
            // changes whenever another row is bound.
            holder.itemView.tag = itemData
            holder.playCount.text = "${itemData.hitStr}"
            holder.title.text = "${itemData.title}"
            // mediaType 1 gets the play icon, and any other value gets the picture icon.
            if (itemData.mediaType == 1) {
                holder.playIcon.setImageResource(R.drawable.icon_play_white)
            } else {
                holder.playIcon.setImageResource(R.drawable.icon_pic_white)
            }
            holder.onItemClickListener = onItemClickListener
            holder.itemView.setOnClickListener {
                val any = it.tag
                if (any is MediaBean) {
                    router.push(
                        "/module_wallpaper/BROWSE", mapOf<String, Any?>(
                            "ID" to any.id,
                            "CLASS_ID" to any.class_id,
                            "TYPE" to any.mediaType,
                            "URL" to any.videoUrl,
                            "PATH" to any.originalPath,
                            "SHARE_URL" to any.share_url,
                            "PIC" to any.pic,
                            "NAME" to any.title,
                            "NICKNAME" to any.nickname,
                            "TAG" to any.tag,
                            "SINGLE" to single
                        ), Animations.DEFAULT, false
                    )
                }
            }
        } else if (holder is AdViewHolder) {
            itemData = items[position]
            val view = itemData.layout
            // When the item has no ad view, the whole row is hidden in the else branch.
            if (view != null) {
                holder.adContainer.visibility = View.VISIBLE
                //广告载入成功
                holder.adContainer.removeAllViews()
                //先去除view的父容器
                if (view.parent is ViewGroup) {
                    (view.parent as ViewGroup).removeAllViews()
                }
                // The ad view's first child is resized to the cell size computed above.
                if (view.getChildAt(0) != null && view.getChildAt(0).layoutParams is ViewGroup.LayoutParams) {
                    view.getChildAt(0).layoutParams.width = itemWidth
                    view.getChildAt(0).layoutParams.height = itemHeight
                }
                //添加新的view到容器中
                holder.adContainer.addView(view, layoutParams)
                holder.itemView.visibility = View.VISIBLE

            } else {
                holder.adContainer.visibility = View.GONE
                holder.itemView.visibility = View.GONE
            }
        }
    }

    /**
     * For ad rows, the frame_ad container is sized to the cell. For media rows, the inflated root
     * is sized instead.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == adViewType) {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.list_ad_item, parent, false)

            val holder = AdViewHolder(itemView)

            val adFrame = itemView.findViewById<FrameLayout>(R.id.frame_ad)

            adFrame.layoutParams.width = itemWidth
            adFrame.layoutParams.height = itemHeight
            holder
        } else {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.media_item, parent, false)

            val holder = MediaItemViewHolder(itemView)

            // Uses the same formula as the itemWidth property.
            val itemWidth = (getScreenWidth() - dpToPxInt(8f)) / 2

            itemView.layoutParams.width = itemWidth
            itemView.layoutParams.height = itemHeight
            holder
        }
    }
}
