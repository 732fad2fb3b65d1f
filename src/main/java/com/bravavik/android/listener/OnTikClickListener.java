package com.bravavik.android.listener;

import com.zm.module.wallpaper.data.MediaBean;

/** The actions of a browse page (TikTokView), each with the page's media. */
public interface OnTikClickListener {
    void OnMediaClick(MediaBean bean, boolean isVideo);

    void OnCNClick();

    void OnSetRingClick(MediaBean bean);

    void OnShareClick(MediaBean bean);

    void OnCollect(MediaBean bean);

    void OnSetLockClick(MediaBean bean);
}
