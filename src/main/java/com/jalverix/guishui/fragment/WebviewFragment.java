/*
 * Hosts a WebView page for its owner, which calls loadRemoteUrl after the view is created and can
 * reach the view through getWebView. Before building the view, it reads a private key and
 * certificate chain from a bundled PKCS12 resource, and the WebViewClient offers them whenever a
 * server asks for a TLS client certificate. The client cancels SSL errors and HTTP auth, and
 * replaces a failed main-frame load with the bundled error page. The chrome client drives the
 * progress bar and turns JavaScript alerts into toasts. The WebView is destroyed and cleared in
 * onDestroyView, so load calls work only between view creation and view destruction.
 */
package com.jalverix.guishui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalverix.guishui.R;
import com.jalverix.guishui.fragment.base.BaseFragment;
import com.jalverix.guishui.util.log.Logger;
import com.analytics.agent.ErrorReporter;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class WebviewFragment extends BaseFragment {
    private static Logger logger = Logger.getLogger(WebviewFragment.class);

    private ProgressBar progressBar = null;

    private WebView webView = null;
    /**
     * Set by loadClientCertificate. It stays null if loading fails, and client certificate
     * requests are then cancelled.
     */
    private PrivateKey privateKey;
    /**
     * Chain sent together with privateKey; it is used only when it is non-null and non-empty.
     */
    private X509Certificate[] certificateChain;

    public WebView getWebView() {
        return webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_webview, container, false);

        // A keystore failure is logged and reported but doesn't stop the view from being built.
        // The page then loads without a client certificate.
        try {
            loadClientCertificate();
        } catch (Exception e) {
            logger.error(e);

            ErrorReporter.reportError(getContext(), e.getCause());
        }

        progressBar = root.findViewById(R.id.progressbar);

        initWebView(root);

        return root;
    }

    @Override
    public void onDestroyView() {
        // Destroying the WebView frees its resources, and clearing the field keeps later calls
        // from reaching a destroyed view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        super.onDestroyView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView(View root) {
        webView = root.findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();

        // 设置在wide viewport 模式下载入页面
        webSettings.setLoadWithOverviewMode(true);
        // 设置缺省的编码格式
        webSettings.setDefaultTextEncodingName("utf-8");

        // With wide viewport and overview mode together, pages are laid out at their own viewport
        // width and zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);

        // 设置支持javascript脚本
        webSettings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new ChromeClient());

        webView.setWebViewClient(new WebClient());

        // Transparent, so the layout behind shows until the page paints.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void showErrorView() {
        logger.debug("showErrorView");

        // Replaces the current page with the error page packaged in the app's assets.
        webView.loadUrl("file:///android_asset/www/error/error.html");
    }

    public void loadRemoteUrl(String url) {
        logger.debug("loadHtmlFromRemote %s", url);

        webView.loadUrl(url);
    }

    /**
     * The same password opens the keystore and unlocks each key in it.
     */
    private static String keyStorePassword="KEYSTORE_PASSWORD_PLACEHOLDER";
        // loads the client key and certificate chain from the bundled PKCS12 keystore
        private void loadClientCertificate() throws Exception {
            // "BC" selects the Bouncy Castle provider, and getInstance throws if that provider is
            // not registered.
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
            keyStore.load(getContext().getResources().openRawResource(R.raw.client),
                    keyStorePassword.toCharArray());

            Enumeration<?> aliases = keyStore.aliases();

            // Each alias is tried in turn. privateKey takes the result of getKey for every alias,
            // and the chain is copied from each alias that has a key.
            while (aliases.hasMoreElements()) {
                String keyAlias = (String) aliases.nextElement();

                this.privateKey = (PrivateKey) keyStore.getKey(keyAlias, keyStorePassword.toCharArray());

                if (this.privateKey != null) {
                    Certificate[] chain = keyStore.getCertificateChain(keyAlias);

                    // The chain is copied element by element into an X509Certificate array because
                    // proceed takes that type. A non-X.509 entry would throw ClassCastException.
                    this.certificateChain = new X509Certificate[chain.length];

                    for (int cIndex = 0; cIndex < this.certificateChain.length; cIndex++) {
                        this.certificateChain[cIndex] = (X509Certificate) chain[cIndex];
                    }
                }
            }
    }

    class ChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            logger.debug("onJsAlert %s", message);

            showToast(message);

            // Returning false lets the WebView also handle the alert in its default way after the
            // toast.
            return false;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            logger.debug("onConsoleMessage %s", consoleMessage.message());

            return false;
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            logger.debug("onProgressChanged %d", newProgress);

            // Progress runs from 0 to 100. For example, 40 shows the bar at 40, and 100 hides it
            // until the next load reports less.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    }

    class WebClient extends WebViewClient {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            logger.debug("onReceivedClientCertRequest");

            // The runtime check matches the @TargetApi level, since ClientCertRequest exists only
            // from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if ((WebviewFragment.this.privateKey != null) &&
                        (WebviewFragment.this.certificateChain != null) &&
                        (WebviewFragment.this.certificateChain.length != 0)) {
                    // Answers with the stored key only when both the key and a non-empty chain are
                    // loaded. Otherwise the request is cancelled, and the server decides whether
                    // to continue without a certificate.
                    request.proceed(WebviewFragment.this.privateKey, WebviewFragment.this.certificateChain);
                } else {
                    request.cancel();
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            logger.debug("onReceivedSslError --> %s", error.getUrl());

            // Cancelling refuses the certificate problem, so the load stops instead of proceeding.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            logger.debug("shouldOverrideUrlLoading --> %s", url);

            // Returning false lets the WebView load every URL itself, so links stay inside this
            // fragment.
            return false;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            logger.debug("onReceivedHttpAuthRequest");

            // No credentials are kept: cancelled, as WebView's default does, so the page goes on.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            logger.debug("onPageFinished %s", url);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            logger.debug("onReceivedError 1");

            // This overload is used from API 23. A failed main frame swaps the current page for the
            // bundled error page; a failed subresource leaves the page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                showErrorView();
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Older overload: on devices below API 23 it is reached directly and always shows the
            // error page.
            logger.debug("onReceivedError %d %s %s", errorCode, description, failingUrl);

            showErrorView();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP error statuses are only logged, and the server's own error page stays shown.
            logger.debug("onReceivedHttpError");
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            logger.debug("onPageStarted %s %s", url, bitmap == null);
        }
    }
}
