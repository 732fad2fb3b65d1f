/*
 * Exposes app download actions to JavaScript in a WebView: each annotated method takes ad id,
 * package and URL strings from the page and forwards them to the IntegrateH5DownloadManager
 * singleton. Status and progress queries answer directly, while every action method returns early
 * on a null context and otherwise posts its call to the UI thread.
 */
package com.bravavik.android.h5download;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bravavik.android.base.download.IntegrateH5DownloadManager;

public class H5DownloadBridge {

    /**
     * Must be an Activity, because the action methods cast it to reach runOnUiThread; any other
     * Context fails that cast.
     */
    public final Context context;

    public H5DownloadBridge(Context context, WebView webview) {
        this.context = context;
        init();
    }

    public final void init() {
    }

    public void reset() {

    }


    @JavascriptInterface
    public void setShowNotification(String advId, String pkgName, String clickUrl, boolean iShowNotification, String appName) {
        // With no context there is nothing to post to, so the call does nothing.
        if (context == null) {
            return;
        }

        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().setShowNotification(advId, pkgName, clickUrl, iShowNotification, appName);

            }
        });

    }


    /**
     * Answers on the thread that delivers the JavaScript call, without posting to the UI thread,
     * and returns the manager's status code unchanged.
     */
    @JavascriptInterface
    public int getDownloadStatus(String advId, String pkgName, String clickUrl) {

        return IntegrateH5DownloadManager.getInstance().getDownloadStatus(advId, pkgName, clickUrl);
    }


    @JavascriptInterface
    public int getProgress(String advId, String pkgName, String clickUrl) {
        // Narrows the manager's progress value to int for JavaScript.
        return (int) IntegrateH5DownloadManager.getInstance().getProgress(advId, pkgName, clickUrl);
    }


    @JavascriptInterface
    public void installApp(final String advId, final String pkgName, final String clickUrl, final String appName) {

        if (context == null) {
            return;
        }

        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The fourth argument is fixed at 0; the page cannot set it.
                IntegrateH5DownloadManager.getInstance().installApp(advId, pkgName, clickUrl, 0, appName);
            }
        });
    }


    @JavascriptInterface
    public void openApp(final String advId, final String pkgName, final String deeplinkUrl, final String appName) {

        if (context == null) {
            return;
        }

        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // As in installApp, the fourth argument is 0, and the deeplink URL stands where
                // other methods take the click URL.
                IntegrateH5DownloadManager.getInstance().openApp(advId, pkgName, deeplinkUrl, 0, appName);
            }
        });

    }

    @JavascriptInterface
    public void cancel(final String advId, final String pkgName, final String clickUrl) {
        if (context == null) {
            return;
        }

        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The page gets nothing back, since the method returns before this task runs.
                IntegrateH5DownloadManager.getInstance().cancel(advId, pkgName, clickUrl);
            }
        });
    }

    @JavascriptInterface
    public void defaultDownload(final String advId, final String pkgName, final String clickUrl, final String appName) {

        if (context == null) {
            return;
        }

        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Unlike backgroundDownload, this also passes the app name.
                IntegrateH5DownloadManager.getInstance().defaultDownload(advId, pkgName, clickUrl, appName);
            }
        });
    }

    @JavascriptInterface
    public void backgroundDownload(final String advId, final String pkgName, final String clickUrl) {

        if (context == null) {
            return;
        }

        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().backgroundDownload(advId, pkgName, clickUrl);

            }
        });
    }
}
