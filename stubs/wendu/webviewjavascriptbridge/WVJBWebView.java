/*
 * Stand-in for the WebViewJavascriptBridge web view (wendu.webviewjavascriptbridge), which no
 * registry here serves. A WebView whose page and app call each other's handlers by name with JSON
 * data. Page -> app: the page script's WebViewJavascriptBridge.callHandler(name, data, cb) hands the
 * message {"handlerName", "data", "callbackId"} to the JavaScript interface "WVJBInterface"
 * (notice); the handler registered under that name runs on the main thread, and what it answers goes
 * back as {"responseId", "responseData"}. App -> page: callHandler(name, data, cb) sends
 * {"handlerName", "data", "callbackId"}; the page's answer comes back through notice as a response.
 * Data the page left out reaches the handler as JSONObject.NULL.
 */
package wendu.webviewjavascriptbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class WVJBWebView extends WebView {
    public interface WVJBResponseCallback<T> {
        void onResult(T data);
    }

    public interface WVJBHandler<T, R> {
        void handler(T data, WVJBResponseCallback<R> callback);
    }

    /** The page side, put into each page once it has loaded. */
    static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var h={},c={},n=0;window.WebViewJavascriptBridge={"
            + "registerHandler:function(a,f){h[a]=f},"
            + "callHandler:function(a,d,f){var m={handlerName:a,data:d};"
            + "if(f){m.callbackId='js'+(++n);c[m.callbackId]=f}WVJBInterface.notice(JSON.stringify(m))},"
            + "_receive:function(m){if(m.responseId){var f=c[m.responseId];delete c[m.responseId];"
            + "if(f)f(m.responseData);return}var f=h[m.handlerName];if(!f)return;"
            + "f(m.data,function(r){if(m.callbackId)WVJBInterface.notice("
            + "JSON.stringify({responseId:m.callbackId,responseData:r}))})}}})();";

    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    private final Map<String, WVJBResponseCallback> callbacks = new HashMap<>();
    private int nextId;

    public WVJBWebView(Context context) {
        super(context);
        init();
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new JsInterface(), "WVJBInterface");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                evaluateJavascript(BRIDGE_JS, null);
            }
        });
    }

    /** What the page script calls; messages are handled on the main thread. */
    public class JsInterface {
        @JavascriptInterface
        public void notice(final String message) {
            post(() -> receive(message));
        }
    }

    public <T, R> void registerHandler(String name, WVJBHandler<T, R> handler) {
        handlers.put(name, handler);
    }

    public void removeHandler(String name) {
        handlers.remove(name);
    }

    public void callHandler(String name) {
        callHandler(name, null, null);
    }

    public void callHandler(String name, Object data) {
        callHandler(name, data, null);
    }

    public <T> void callHandler(String name, Object data, WVJBResponseCallback<T> callback) {
        JSONObject m = new JSONObject();
        try {
            m.put("handlerName", name);
            if (data != null) m.put("data", data);
            if (callback != null) {
                String id = "java" + (++nextId);
                callbacks.put(id, callback);
                m.put("callbackId", id);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        send(m);
    }

    @SuppressWarnings("unchecked")
    private void receive(String message) {
        try {
            final JSONObject m = new JSONObject(message);
            Object data = m.has("data") ? m.get("data") : JSONObject.NULL;
            if (m.has("responseId")) {
                WVJBResponseCallback cb = callbacks.remove(m.getString("responseId"));
                if (cb != null) cb.onResult(m.has("responseData") ? m.get("responseData") : JSONObject.NULL);
                return;
            }
            WVJBHandler h = handlers.get(m.optString("handlerName"));
            if (h == null) return;
            final String id = m.optString("callbackId", null);
            h.handler(data, result -> {
                if (id == null) return;
                JSONObject r = new JSONObject();
                try {
                    r.put("responseId", id);
                    r.put("responseData", result == null ? JSONObject.NULL : result);
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
                send(r);
            });
        } catch (JSONException e) {
            android.util.Log.w("WVJBWebView", "bad bridge message: " + message, e);
        }
    }

    private void send(final JSONObject m) {
        final String js = "WebViewJavascriptBridge._receive(" + m + ");";
        post(() -> evaluateJavascript(js, null));
    }
}
