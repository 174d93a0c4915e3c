/*
 * Hosts WebviewFragment to show the page whose URL arrives in the "href" extra, and registers a
 * JavaScript bridge object named "JsWebView" on the fragment's WebView.
 */
package com.jalverix.guishui.activity;

import android.os.Bundle;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.base.BaseActivity;
import com.jalverix.guishui.fragment.WebviewFragment;
import com.jalverix.guishui.util.log.Logger;

public class WebviewActivity extends BaseActivity
{
    private static Logger log = Logger.getLogger(WebviewActivity.class);

    private String href = null;
    private WebviewFragment webviewFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_webview);
        setTitle(R.string.app_name);

        href = getIntent().getStringExtra("href");
        webviewFragment = (WebviewFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_webview);
        // The fragment comes from the layout, so it exists once setContentView returns and its
        // WebView can take the bridge here.
        webviewFragment.getWebView().addJavascriptInterface(new JsBridge(), "JsWebView");

    }



    @Override
    public void onResume()
    {
        super.onResume();
        // Loads href on every resume, so the page is loaded again each time the activity comes
        // back to the foreground.
        webviewFragment.loadRemoteUrl(href);
    }


    /**
     * Instance registered as "JsWebView"; it declares no members.
     */
    private class JsBridge
    {
    }

}
