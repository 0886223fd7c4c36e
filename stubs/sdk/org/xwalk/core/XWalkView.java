// Stand-in for Crosswalk org.xwalk.core (not served by Maven Central): XWalkView, handed on to an
// android.webkit.WebView it holds.
package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A FrameLayout around a WebView that takes XWalkPreferences' settings, keeps navigation inside the
 * view, and exposes objects whose methods carry org.xwalk.core.JavascriptInterface: the WebView only
 * sees android.webkit.JavascriptInterface, so each object is reached through a Bridge, and a script
 * run at each page start and finish defines the object's name in the page with one function per
 * method.
 */
public class XWalkView extends FrameLayout {

    private static final String BRIDGE_PREFIX = "__xwalk_bridge_";

    private final WebView webView;
    private final XWalkNavigationHistory history;
    private final Map<String, String> bridgeScripts = new LinkedHashMap<>();

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(XWalkPreferences.getValue("enable-javascript", true));
        settings.setAllowUniversalAccessFromFileURLs(
                XWalkPreferences.getValue("allow-universal-access-from-file", false));
        settings.setJavaScriptCanOpenWindowsAutomatically(
                XWalkPreferences.getValue("javascript-can-open-window", true));
        settings.setDomStorageEnabled(true);
        WebView.setWebContentsDebuggingEnabled(XWalkPreferences.getValue("remote-debugging", false));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                injectBridges();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                injectBridges();
            }
        });
        history = new XWalkNavigationHistory(webView);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void reload(int mode) {
        webView.reload();
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }

    public void onDestroy() {
        webView.destroy();
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return history;
    }

    public void setDownloadListener(final XWalkDownloadListener listener) {
        if (listener == null) {
            webView.setDownloadListener(null);
            return;
        }
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength));
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(new Bridge(object), BRIDGE_PREFIX + name);
        JSONArray methods = new JSONArray();
        for (Method method : object.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                methods.put(method.getName());
            }
        }
        bridgeScripts.put(name, "(function(){var b=window['" + BRIDGE_PREFIX + name + "'];"
                + "if(!b||(window['" + name + "']&&window['" + name + "'].__xwalk))return;var o={__xwalk:true};"
                + methods + ".forEach(function(m){o[m]=function(){"
                + "var r=b.invoke(m,JSON.stringify(Array.prototype.slice.call(arguments)));"
                + "return r==null?undefined:JSON.parse(r)[0];};});"
                + "window['" + name + "']=o;})();");
        injectBridges();
    }

    private void injectBridges() {
        for (String script : bridgeScripts.values()) {
            webView.evaluateJavascript(script, null);
        }
    }

    /** Called from page scripts on the WebView's bridge thread. */
    private static final class Bridge {
        private final Object target;

        Bridge(Object target) {
            this.target = target;
        }

        @android.webkit.JavascriptInterface
        public String invoke(String name, String argsJson) throws JSONException, IllegalAccessException {
            JSONArray args = new JSONArray(argsJson);
            for (Method method : target.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (!method.getName().equals(name) || types.length != args.length()
                        || !method.isAnnotationPresent(JavascriptInterface.class)) {
                    continue;
                }
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(args, i, types[i]);
                }
                try {
                    Object result = method.invoke(target, values);
                    return new JSONArray().put(JSONObject.wrap(result)).toString();
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
            return null;
        }

        private static Object convert(JSONArray args, int i, Class<?> type) throws JSONException {
            if (args.isNull(i)) {
                if (!type.isPrimitive()) {
                    return null;
                }
                if (type == boolean.class) {
                    return false;
                }
                args = new JSONArray().put(0);
                i = 0;
            }
            if (type == String.class) return args.get(i).toString();
            if (type == int.class || type == Integer.class) return args.getInt(i);
            if (type == long.class || type == Long.class) return args.getLong(i);
            if (type == double.class || type == Double.class) return args.getDouble(i);
            if (type == float.class || type == Float.class) return (float) args.getDouble(i);
            if (type == boolean.class || type == Boolean.class) return args.getBoolean(i);
            return args.get(i);
        }
    }
}
