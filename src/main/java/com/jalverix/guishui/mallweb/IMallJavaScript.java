/*
 * Declares the calls that a page loaded in a Crosswalk XWalkView can make into the app. Each
 * method carries JavascriptInterface so the bridge exposes it. MallActivity.AppMallJavaScript
 * implements it and registers it under the name AppMallJavaScript.
 */
package com.jalverix.guishui.mallweb;

import org.xwalk.core.JavascriptInterface;

public interface IMallJavaScript {

    @JavascriptInterface
    public int getOSType();

    /**
     * Returns an int, not a boolean; the implementation gives 1 when logged in and 0 otherwise.
     */
    @JavascriptInterface
    public int isLogin();

    @JavascriptInterface
    public String getUserId();

    @JavascriptInterface
    public String getStationName();

    @JavascriptInterface
    public String getStationID();

    @JavascriptInterface
    public void initPage(String title, String image, String content, String url);

    @JavascriptInterface
    public void login();

    @JavascriptInterface
    public void register();

    @JavascriptInterface
    public void share(String image, String content, String url);

    @JavascriptInterface
    public void alipay(String payInfo, String toUrl);

    @JavascriptInterface
    public void quit();

    @JavascriptInterface
    public void speechToString(String handle);

    @JavascriptInterface
    public void showPdf(String url);
}
