/*
 * Overlay view that sits over a media player as its control component and turns taps into
 * callbacks about the item it shows. Each constructor inflates the same layout, caches the child
 * views and wires one shared click handler that passes the tap, with the currently bound
 * MediaBean, to an OnTikClickListener. setMediaBean binds an item: collect state, ring-setting
 * visibility and up to six hashtag labels; setRefresh later redraws only the collect state. Play
 * state callbacks show the cover image until playback and hide it while playing or paused, and
 * setWallpaper sets that cover, or an image loaded from a URL, as the device wallpaper.
 */
package com.zm.module.wallpaper.view;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.controller.ControlWrapper;
import com.bravavik.android.listener.OnTikClickListener;
import com.zm.common.utils.LogUtils;
import com.zm.common.utils.ScreenUtils;
import com.zm.module.wallpaper.R;
import com.zm.module.wallpaper.data.MediaBean;

import configs.Constants;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Besides the button clicks, its own onTouchEvent turns a short tap anywhere on the overlay into
 * performClick on this view.
 */
public class TikTokView extends FrameLayout implements IControlComponent {

    /**
     * Item shown now; null until setMediaBean runs. The click handler reads it at tap time, so
     * every tap except the charging entry does nothing before a bean is bound.
     */
    private MediaBean mediaBean;
    /**
     * Cover image, visible until playback starts; setWallpaper uses its drawable when it has one.
     */
    private ImageView bodyImageView;
    private ImageView paperImageView;
    private ImageView lockImageView;
    private ImageView setRingImageView;
    /**
     * Pixels a finger may move between press and release and still count as a tap; read from
     * ViewConfiguration in each constructor.
     */
    private int touchSlop;
    /**
     * Press position saved on ACTION_DOWN and compared with the release position on ACTION_UP.
     */
    private int downX;
    private int downY;
    /**
     * Holds the hashtag labels; setMediaBean clears and refills it on every bind.
     */
    public LaybelLayout tagLayout;

    /**
     * Charging entry; hidden when DYNC_REVIEW_STATE is true, and the one button that fires without
     * a bound bean.
     */
    private LinearLayoutCompat chargingLayout;
    /**
     * Visible only for items whose media type is 1.
     */
    private LinearLayoutCompat setCallLayout;

    private ImageButton collectButton;
    private AppCompatTextView collectText;
    private ImageButton shareButton;
    private OnTikClickListener onTikClickListener;
    private WallpaperManager wallpaperManager;

    /**
     * Inflates layout_tiktok_controller with this view as root, so the children attach directly to
     * it; every findViewById below must come after the inflate or it would return null.
     */
    public TikTokView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_tiktok_controller, this, true);
        bodyImageView = findViewById(R.id.bodyImage);
        paperImageView = findViewById(R.id.paperIv);
        lockImageView = findViewById(R.id.lockIv);
        setRingImageView = findViewById(R.id.set_ring);
        tagLayout = findViewById(R.id.llc_tag);
        chargingLayout = findViewById(R.id.llc_charging);
        setCallLayout = findViewById(R.id.set_call);
        collectButton = findViewById(R.id.collect);
        collectText = findViewById(R.id.collectTV);
        shareButton = findViewById(R.id.share);
        // The flag is read once here, so a later change does not hide or show the charging entry
        // on a view already built.
        if (Constants.Companion.getDYNC_REVIEW_STATE()){
            chargingLayout.setVisibility(View.GONE);
        }
        // One handler for six views, chosen by view id. The charging tap needs only a listener;
        // any other tap needs both a bound bean and a listener and is dropped otherwise.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.llc_charging) {
                    if (onTikClickListener != null) {
                        onTikClickListener.OnCNClick();
                    }
                } else {
                    if (mediaBean != null) {
                        if (onTikClickListener != null) {
                            if (v.getId() == R.id.set_call) {
                                onTikClickListener.OnSetRingClick(mediaBean);
                            } else if (v.getId() == R.id.collect) {
                                onTikClickListener.OnCollect(mediaBean);
                            } else if (v.getId() == R.id.lockIv) {
                                onTikClickListener.OnSetLockClick(mediaBean);
                            } else if (v.getId() == R.id.share) {
                                onTikClickListener.OnShareClick(mediaBean);
                            } else {
                                // Media type 1 counts as video and every other value as not video:
                                // a type 1 item calls OnMediaClick(bean, true), a type 2 item
                                // OnMediaClick(bean, false).
                                boolean isVideo = mediaBean.getMediaType() == 1;
                                onTikClickListener.OnMediaClick(mediaBean, isVideo);
                            }
                        }
                    }
                }
            }
        };
        paperImageView.setOnClickListener(onClickListener);
        lockImageView.setOnClickListener(onClickListener);
        chargingLayout.setOnClickListener(onClickListener);
        setCallLayout.setOnClickListener(onClickListener);
        collectButton.setOnClickListener(onClickListener);
        shareButton.setOnClickListener(onClickListener);
        // Fetched once from the context and reused by both branches of setWallpaper.
        wallpaperManager = WallpaperManager.getInstance(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public MediaBean getMediaBean() {
        return mediaBean;
    }

    public OnTikClickListener getOnTikClickListener() {
        return onTikClickListener;
    }

    /**
     * Constructor used for XML inflation; it runs the same setup as the one-argument constructor
     * and passes attrs on to FrameLayout.
     */
    public TikTokView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_tiktok_controller, this, true);
        bodyImageView  = findViewById(R.id.bodyImage);
        paperImageView = findViewById(R.id.paperIv);
        lockImageView = findViewById(R.id.lockIv);
        setRingImageView  = findViewById(R.id.set_ring);
        tagLayout  = findViewById(R.id.llc_tag);
        chargingLayout = findViewById(R.id.llc_charging);
        setCallLayout = findViewById(R.id.set_call);
        collectButton  = findViewById(R.id.collect);
        collectText = findViewById(R.id.collectTV);
        shareButton  = findViewById(R.id.share);
        if (Constants.Companion.getDYNC_REVIEW_STATE()){
            chargingLayout.setVisibility(View.GONE);
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.llc_charging) {
                    if (onTikClickListener != null) {
                        onTikClickListener.OnCNClick();
                    }
                } else {
                    if (mediaBean != null) {
                        if (onTikClickListener != null) {
                            if (v.getId() == R.id.set_call) {
                                onTikClickListener.OnSetRingClick(mediaBean);
                            } else if (v.getId() == R.id.collect) {
                                onTikClickListener.OnCollect(mediaBean);
                            } else if (v.getId() == R.id.lockIv) {
                                onTikClickListener.OnSetLockClick(mediaBean);
                            } else if (v.getId() == R.id.share) {
                                onTikClickListener.OnShareClick(mediaBean);
                            } else {
                                boolean isVideo = mediaBean.getMediaType() == 1;
                                onTikClickListener.OnMediaClick(mediaBean, isVideo);
                            }
                        }
                    }
                }
            }
        };
        paperImageView.setOnClickListener(onClickListener);
        lockImageView.setOnClickListener(onClickListener);
        chargingLayout.setOnClickListener(onClickListener);
        setCallLayout.setOnClickListener(onClickListener);
        collectButton.setOnClickListener(onClickListener);
        shareButton.setOnClickListener(onClickListener);
        wallpaperManager = WallpaperManager.getInstance(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Same setup again, also passing the default style attribute on to FrameLayout.
     */
    public TikTokView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_tiktok_controller, this, true);
        bodyImageView  = findViewById(R.id.bodyImage);
        paperImageView = findViewById(R.id.paperIv);
        lockImageView = findViewById(R.id.lockIv);
        setRingImageView  = findViewById(R.id.set_ring);
        tagLayout  = findViewById(R.id.llc_tag);
        chargingLayout = findViewById(R.id.llc_charging);
        setCallLayout = findViewById(R.id.set_call);
        collectButton  = findViewById(R.id.collect);
        collectText = findViewById(R.id.collectTV);
        shareButton  = findViewById(R.id.share);
        if (Constants.Companion.getDYNC_REVIEW_STATE()){
            chargingLayout.setVisibility(View.GONE);
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.llc_charging) {
                    if (onTikClickListener != null) {
                        onTikClickListener.OnCNClick();
                    }
                } else {
                    if (mediaBean != null) {
                        if (onTikClickListener != null) {
                            if (v.getId() == R.id.set_call) {
                                onTikClickListener.OnSetRingClick(mediaBean);
                            } else if (v.getId() == R.id.collect) {
                                onTikClickListener.OnCollect(mediaBean);
                            } else if (v.getId() == R.id.lockIv) {
                                onTikClickListener.OnSetLockClick(mediaBean);
                            } else if (v.getId() == R.id.share) {
                                onTikClickListener.OnShareClick(mediaBean);
                            } else {
                                boolean isVideo = mediaBean.getMediaType() == 1;
                                onTikClickListener.OnMediaClick(mediaBean, isVideo);
                            }
                        }
                    }
                }
            }
        };
        paperImageView.setOnClickListener(onClickListener);
        lockImageView.setOnClickListener(onClickListener);
        chargingLayout.setOnClickListener(onClickListener);
        setCallLayout.setOnClickListener(onClickListener);
        collectButton.setOnClickListener(onClickListener);
        shareButton.setOnClickListener(onClickListener);
        wallpaperManager = WallpaperManager.getInstance(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Fixed-size pool: core and maximum size are both threads, so it never grows, and the
     * unbounded LinkedBlockingQueue makes extra tasks wait instead of being rejected. With threads
     * = 2 and five tasks, two run and three queue.
     */
    public static ExecutorService newThreadPool(int threads) {
        return new ThreadPoolExecutor(threads, threads,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * The cover already shown in bodyImageView wins; url is used only when that view has no
     * drawable. The drawable must be a BitmapDrawable, since the cast throws ClassCastException
     * otherwise and only IOException from setBitmap is caught, which shows the failure toast and
     * prints the stack trace.
     */
    public void setWallpaper(Context context,String url) {
        if(bodyImageView!=null&&bodyImageView.getDrawable()!=null){
            try {
                BitmapDrawable bitmapDrawable = (BitmapDrawable)bodyImageView.getDrawable();
                wallpaperManager.setBitmap(bitmapDrawable.getBitmap());
                Toast.makeText(context, "桌面壁纸设置成功", Toast.LENGTH_SHORT).show();
            } catch (IOException e1) {
                Toast.makeText(context, "桌面壁纸设置失败", Toast.LENGTH_SHORT).show();
                e1.printStackTrace();
            }
        }else {
            // Each call creates a new two-thread pool just to run this one task, and shuts it down
            // once the task is queued so its threads end with it.
            ExecutorService pool = newThreadPool(2);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    // Glide decodes the URL and hands the drawable to onResourceReady, which
                    // repeats the cast and setBitmap steps of the first branch.
                    Glide.with(context)
                            .load(url)
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    try {
                                        BitmapDrawable bitmapDrawable = (BitmapDrawable)resource;
                                        wallpaperManager.setBitmap(bitmapDrawable.getBitmap());
                                        Toast.makeText(context, "桌面壁纸设置成功", Toast.LENGTH_SHORT).show();
                                    } catch (IOException e1) {
                                        Toast.makeText(context, "桌面壁纸设置失败", Toast.LENGTH_SHORT).show();
                                        e1.printStackTrace();
                                    }
                                }
                            });
                }
            });
            pool.shutdown();
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Going by the log labels, 0 is idle, 2 prepared, 3 playing, 4 paused and -1 error. Idle
        // shows the cover and playing or paused hide it; prepared and error leave it as it is,
        // error also shows a toast, and any other value is ignored.
        switch (playState) {
            case 0:
                LogUtils.log("STATE_IDLE " + this.hashCode());
                bodyImageView.setVisibility(View.VISIBLE);
                break;
            case 2:
                LogUtils.log("STATE_PREPARED " + this.hashCode());
                break;
            case 3:
                LogUtils.log("STATE_PLAYING " + this.hashCode());
                bodyImageView.setVisibility(View.GONE);
                break;
            case 4:
                LogUtils.log("STATE_PAUSED " + this.hashCode());
                bodyImageView.setVisibility(View.GONE);
                break;
            case -1:
                LogUtils.log("STATE_ERROR " + this.hashCode());
                Toast.makeText(getContext(), "播放出错了", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    /**
     * Returning true on ACTION_DOWN claims the gesture, so the matching ACTION_UP is delivered
     * here; every other action returns false after any click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = (int) event.getX();
                this.downY = (int) event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // With a slop of 8 px, a press at (100, 200) and release at (105, 203) move 5 and
                // 3, both under 8, so it clicks; a release at (110, 200) moves 10 and does not.
                int upX = (int) event.getX();
                int upY = (int) event.getY();
                // a release within the touch slop of the press counts as a click
                boolean noneMove = Math.abs(upX - this.downX) < this.touchSlop && Math.abs(upY - this.downY) < this.touchSlop;
                if (noneMove) {
                    performClick();
                }
                break;
        }
        return false;
    }

    /**
     * The bean is stored first, so the click handler sees the new item even when a later step
     * returns early.
     */
    public void setMediaBean(MediaBean mediaBean) {
        this.mediaBean = mediaBean;
        String tag = mediaBean.getTag();
        if (collectButton != null) {
            // A collect value of 1 selects the button and shows the collected text; any other
            // value shows the unselected state.
            collectButton.setSelected(mediaBean.getCollect() == 1 ? true : false);
            collectText.setText(mediaBean.getCollect() == 1 ? "已收藏" : "收藏");
        }
        // Same rule as the click handler: media type 1 shows the ring-setting entry, any other
        // type hides it.
        setCallLayout.setVisibility(mediaBean.getMediaType()==1?VISIBLE:GONE);
        // Old labels are removed first, so binding a new bean replaces them rather than adding to
        // them, and a bean without tags shows none.
        if (tagLayout != null) {
            tagLayout.clearLabels();
        }
        if (mediaBean == null || TextUtils.isEmpty(tag)) {
            return;
        }
        // String.split drops trailing empty pieces, but an empty piece between two commas still
        // becomes a bare "#" label. For "a,b,c,d,e,f,g" it yields seven pieces, of which six are
        // shown.
        String[] tags = tag.split(",");
        if (tagLayout == null || tags == null || tags.length <= 0) {
            return;
        }
        // One LayoutParams object, with a 12 dp right margin converted to pixels, is shared by
        // every label.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, ScreenUtils.Companion.dpToPxInt((float) 12), 0);
        // Caps the labels at six, so seven tags show the first six and three tags show all three.
        int showTagSize = tags.length > 6 ? 6 : tags.length;
        for (int i = 0; i < showTagSize; i++) {
            // Inflated with no parent and cast to AppCompatTextView, so the root of item_tag must
            // be that type or the cast throws.
            TextView tv = (AppCompatTextView) LayoutInflater.from(getContext()).inflate(R.layout.item_tag, null, false);
            tv.setText("#" + tags[i]);
            this.tagLayout.addView(tv, layoutParams);
        }
    }

    /**
     * Replaces any earlier listener; null is allowed, since the click handler checks for it before
     * each call.
     */
    public void setOnTikClickListener(OnTikClickListener listener) {
        this.onTikClickListener = listener;
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }

    @Override
    public void setProgress(int duration, int position) {

    }

    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {

    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Changes only the button and its text, not the bound bean's collect value, so binding that
     * unchanged bean again redraws the old state.
     */
    public void setRefresh(boolean isCollect) {
        collectButton.setSelected(isCollect);
        collectText.setText(isCollect ? "已收藏" : "收藏");
    }
}
