// Stand-in for the Crosswalk web runtime's view: the platform WebView underneath.
package org.xwalk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class XWalkView extends WebView {
    private XWalkResourceClient resourceClient = new XWalkResourceClient(this);
    private final List<String> shims = new ArrayList<>();

    @SuppressLint("SetJavaScriptEnabled")
    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                injectShims();
                resourceClient.onLoadStarted(XWalkView.this, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                injectShims();
                resourceClient.onLoadFinished(XWalkView.this, url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                resourceClient.onProgressChanged(XWalkView.this, newProgress);
            }
        });
    }

    /** Loads url; content is never given. */
    public void load(String url, String content) {
        // Crosswalk loads a non-null content with url as its base, but here content is dropped.
        loadUrl(url);
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    /**
     * The platform bridge only shows methods marked with its own annotation. So the page gets a
     * Bridge under name, and a script then puts in its place an object with one function for each
     * method marked @org.xwalk.core.JavascriptInterface, each calling Bridge.invoke.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(new Bridge(object), name);
        JSONArray methods = new JSONArray();
        for (Method m : object.getClass().getMethods()) {
            if (m.isAnnotationPresent(JavascriptInterface.class)) {
                methods.put(m.getName());
            }
        }
        shims.add("(function(n,b,ms){if(!b||!b.invoke)return;var o={};ms.forEach(function(m){o[m]=function(){"
                + "return JSON.parse(b.invoke(m,JSON.stringify([].slice.call(arguments))))[0];};});window[n]=o;})('"
                + name + "',window['" + name + "']," + methods + ")");
    }

    private void injectShims() {
        for (String shim : shims) {
            evaluateJavascript(shim, null);
        }
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return new XWalkNavigationHistory(this);
    }

    public void onShow() {
        onResume();
    }

    public void onDestroy() {
        destroy();
    }

    /** Crosswalk takes results for its file chooser here; the platform WebView asks none. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    /** What the platform bridge holds: calls the named method with the JSON array of (text) arguments. */
    public static class Bridge {
        private final Object target;

        Bridge(Object target) {
            this.target = target;
        }

        /** Returns the result as a JSON array of one value. */
        @android.webkit.JavascriptInterface
        public String invoke(String method, String jsonArgs) throws Exception {
            JSONArray args = new JSONArray(jsonArgs);
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)
                        && m.getParameterTypes().length == args.length()) {
                    Object[] values = new Object[args.length()];
                    for (int i = 0; i < values.length; i++) {
                        // Each argument arrives as text, numbers included, so only String
                        // parameters fit, whereas Crosswalk converts arguments to the parameter
                        // types.
                        values[i] = args.isNull(i) ? null : args.get(i).toString();
                    }
                    return new JSONArray().put(m.invoke(target, values)).toString();
                }
            }
            throw new NoSuchMethodException(method);
        }
    }
}
