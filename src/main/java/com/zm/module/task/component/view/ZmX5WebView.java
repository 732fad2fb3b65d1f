package com.zm.module.task.component.view;

import android.content.Context;
import android.util.AttributeSet;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * The task pages' web view: the JavaScript bridge of {@link WVJBWebView}, with handler and answer
 * types of its own. A handler of these types is registered on the bridge like any other.
 */
public class ZmX5WebView extends WVJBWebView {
    public interface WVJBResponseCallback<T> {
        void onResult(T data);
    }

    public interface WVJBHandler<T, R> {
        void handler(T data, WVJBResponseCallback<R> callback);
    }

    public ZmX5WebView(Context context) {
        super(context);
    }

    public ZmX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T, R> void registerHandler(String name, final WVJBHandler<T, R> handler) {
        super.registerHandler(name, (WVJBWebView.WVJBHandler<T, R>) (data, callback) ->
                handler.handler(data, callback::onResult));
    }
}
