/*
 * Holds one row's fields behind getters and setters. The no-argument constructor gives an empty
 * media item to fill through the setters. The two-argument constructor gives an ad slot with only
 * isAD and adName set. isAD and adName have no setters, so they are fixed after construction.
 * layout is set later through setLayout.
 */
package com.zm.module.wallpaper.data;

import android.view.ViewGroup;

/** A row of a media list or a browse page: a media item, or an ad slot ([isAD], [adName], its loaded [layout]). */
public class MediaBean {
    /**
     * TiktokAdapter preloads the page's video only when this is 1.
     */
    private int mediaType;
    private long id;
    private int class_id;
    private String title;
    private String nickname;
    private String tag;
    private String originalPath;
    private String pic;
    /**
     * TiktokAdapter adds and removes a page's preload task under this value.
     */
    private String videoUrl;
    private String duration;
    private int hit;
    private String hitStr;
    private String share_url;
    /**
     * Public, and also exposed through getCollect and setCollect, which drop the is prefix.
     */
    public int isCollect;
    private boolean isAD;
    private String adName;
    /**
     * Null for media items and until setLayout is called.
     */
    private ViewGroup layout;

    public MediaBean() {
    }

    /**
     * Every other field keeps its default: 0, null or false.
     */
    public MediaBean(boolean isAD, String adName) {
        this.isAD = isAD;
        this.adName = adName;
    }

    public int getMediaType() { return mediaType; }

    public void setMediaType(int mediaType) { this.mediaType = mediaType; }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public int getClass_id() { return class_id; }

    public void setClass_id(int class_id) { this.class_id = class_id; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getNickname() { return nickname; }

    public void setNickname(String nickname) { this.nickname = nickname; }

    public String getTag() { return tag; }

    public void setTag(String tag) { this.tag = tag; }

    public String getOriginalPath() { return originalPath; }

    public void setOriginalPath(String originalPath) { this.originalPath = originalPath; }

    public String getPic() { return pic; }

    public void setPic(String pic) { this.pic = pic; }

    public String getVideoUrl() { return videoUrl; }

    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }

    public String getDuration() { return duration; }

    public void setDuration(String duration) { this.duration = duration; }

    public int getHit() { return hit; }

    public void setHit(int hit) { this.hit = hit; }

    public String getHitStr() { return hitStr; }

    public void setHitStr(String hitStr) { this.hitStr = hitStr; }

    public String getShare_url() { return share_url; }

    public void setShare_url(String share_url) { this.share_url = share_url; }

    public int getCollect() { return isCollect; }

    public void setCollect(int collect) { this.isCollect = collect; }

    public boolean isAD() { return isAD; }

    public String getAdName() { return adName; }

    public ViewGroup getLayout() { return layout; }

    public void setLayout(ViewGroup layout) { this.layout = layout; }
}
