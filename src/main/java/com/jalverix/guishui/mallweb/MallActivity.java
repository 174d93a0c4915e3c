/*
 * Shows a web site in an XWalkView, under a top bar with a title and a share button, and gives the
 * page native actions through AppMallJavaScript. onCreate reads the TWebSite extra for the title
 * and start URL, builds the view and loads the page. Most bridge methods post to mHandler, so view
 * changes and activity starts run on the main thread. Login is a round trip: onActivityResult sets
 * bNeedCallOnLogin and the next onResume calls the page's onLogin. Payment runs on JobScheduler,
 * then reloads the page's result URL.
 */
package com.jalverix.guishui.mallweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayResult;
import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.LoginActivity;
import com.jalverix.guishui.activity.RegisterAct;
import com.jalverix.guishui.activity.WebviewActivity;
import com.jalverix.guishui.callback.JobScheduler;
import com.jalverix.guishui.im.imservice.manager.IMUnreadMsgManager;
import com.jalverix.guishui.net.request.CancellableTask;
import com.jalverix.guishui.util.AppUtils;
import com.jalverix.guishui.util.log.Logger;
import com.jalverix.guishui.voice.VoiceMgnt;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class MallActivity extends Activity {

    private TWebSite mTWebSite;

    private RelativeLayout mTopbar;

    private TextView mTitle;

    private XWalkView mXWalkView;

    public Intent getPdfFileIntent(String filePath) {
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "application/pdf");
        return intent;
    }


    private View mDivider;

    /**
     * The "site" key must match the one onCreate reads with getParcelableExtra.
     */
    public static Intent createIntent(Context context, TWebSite tWebSite) {
        Intent intent = new Intent(context, MallActivity.class);
        intent.putExtra("site", tWebSite);
        return intent;
    }

    /**
     * Volatile because the payment task writes it on a JobScheduler thread and the posted runnable
     * reads it on the main thread.
     */
    private volatile String mToUrl;

    private static Logger logger = Logger.getLogger(MallActivity.class);

    /**
     * Defaults used by doShare until initPage or share replace them with the page's values.
     */
    private String mShareUrl = "http://www.share.example";

    private String mShareContent = "tttt";

    private String mShareImage = "http://images.example/1466595115213.png";

    /**
     * Set only after a successful login result; onResume clears it before calling the page, so
     * onLogin fires once per login.
     */
    private boolean bNeedCallOnLogin = false;

    /**
     * Built in a field initializer while the activity is constructed, so it posts to the main
     * thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Passed both to LoginActivity.createIntentForResult and as the request code, and matched
     * again in onActivityResult.
     */
    private static final int RESULTCODE_MALL_LOGIN = 7;

    private static final int RESULTCODE_MALL_ALIPAY = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("xxonCreate");
        setContentView(R.layout.activity_mall);
        // The activity must be started with createIntent; mTWebSite is used right away, with no
        // null check.
        mTWebSite = getIntent().getParcelableExtra("site");
        mTopbar = findViewById(R.id.topbar);
        mDivider = findViewById(R.id.divider);
        mProgressBar = findViewById(R.id.progres);
        mTitle = findViewById(R.id.title);
        mTitle.setText(mTWebSite.getName());
        // Only for a site with this exact name, and only if an unread session keyed 1_15 exists,
        // is that session marked read.
        if ("代开记录".equals(mTWebSite.getName())) {
            if (IMUnreadMsgManager.instance().findUnread("1_15") != null) {
                IMUnreadMsgManager.instance().readUnreadSession("1_15");
            }
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        vShare = findViewById(R.id.share);
        vShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Any share failure is swallowed, so tapping share can never crash the activity.
                try {
                    doShare();
                } catch (Exception e) {
                }
            }
        });
        // Assigns mXWalkView and registers the bridge, so it has to run before the load call.
        initWalkView();
        mXWalkView.load(mTWebSite.getUrl(), null);
    }

    private ProgressBar mProgressBar;

    private View vShare;

    private void initWalkView() {
        mXWalkView = findViewById(R.id.xwalkview);
        // The progress bar is shown when a load starts, follows the percent reported by the view,
        // and is hidden when the load finishes.
        mXWalkView.setResourceClient(new XWalkResourceClient(mXWalkView) {
            @Override
            public void onLoadFinished(XWalkView view, String url) {
                super.onLoadFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadStarted(XWalkView view, String url) {
                super.onLoadStarted(view, url);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(XWalkView view, int percent) {
                super.onProgressChanged(view, percent);
                mProgressBar.setProgress(percent);
            }
        });
        // The page reaches these methods through the global name given here.
        AppMallJavaScript appMallJavaScript = new AppMallJavaScript(this);
        mXWalkView.addJavascriptInterface(appMallJavaScript, "AppMallJavaScript");
    }

    @Override
    protected void onResume() {
        logger.debug("xxonResume");
        super.onResume();
        if (null != mXWalkView) {
            mXWalkView.resumeTimers();
            mXWalkView.onShow();
            if (bNeedCallOnLogin) {
                bNeedCallOnLogin = false;
                // Passes the stored user id into the page, e.g. id 42 gives
                // javascript:onLogin('42').
                mXWalkView.evaluateJavascript(String.format("javascript:onLogin('%s')", AppUtils.getUserId(this)), null);
            }
        }
        logger.debug("xxonResumeend");
    }

    @Override
    protected void onDestroy() {
        logger.debug("xxonDestroy");
        super.onDestroy();
        // Sets the Crosswalk animatable-view preference back to false before the view is
        // destroyed.
        org.xwalk.core.XWalkPreferences.setValue(XWalkPreferences.ANIMATABLE_XWALK_VIEW, false);
        if (null != mXWalkView) {
            mXWalkView.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("xxonActivityResult");
        if (null != mXWalkView) {
            // Every result goes to the view first, whatever its request code. Only RESULT_OK for
            // the login request sets the flag, so a cancelled login never notifies the page.
            mXWalkView.onActivityResult(requestCode, resultCode, data);
        }
        if (Activity.RESULT_OK == resultCode && RESULTCODE_MALL_LOGIN == requestCode) {
            bNeedCallOnLogin = true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        logger.debug("xxonNewIntent");
        if (null != mXWalkView) {
            mXWalkView.onNewIntent(intent);
        }
    }

    /**
     * Initialises ShareSDK on every call, then fills OnekeyShare from the current share fields.
     * mShareUrl is used as title URL, link, comment and site URL; the title is fixed and the site
     * name comes from app_name.
     */
    private void doShare() throws UnsupportedEncodingException {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("掌上办税");
        oks.setText(mShareContent);
        oks.setTitleUrl(mShareUrl);
        oks.setImageUrl(mShareImage);
        oks.setUrl(mShareUrl);
        oks.setComment(mShareUrl);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(mShareUrl);
        // 启动分享GUI
        oks.show(this);
    }

    // Escapes text so it can be placed inside a single-quoted JavaScript string literal
    private static String escapeJs(String text) {
        // A null argument stays null, and String.format then writes the text null inside the
        // quotes.
        if (text == null) {
            return null;
        }
        // Backslashes are escaped first so the backslashes added later are not doubled, e.g. it's
        // becomes it\'s, not it\\'s.
        return text.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }


    /**
     * An inner, non-static class, so its methods can reach the activity's views, fields and
     * mHandler directly; mContext is the activity itself.
     */
    public class AppMallJavaScript implements IMallJavaScript {

        private Context mContext;

        public AppMallJavaScript(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        @Override
        public int getOSType() {
            // Always 0, the value this Android client reports.
            return 0;
        }

        @JavascriptInterface
        @Override
        public int isLogin() {
            return AppUtils.isLoggedIn(mContext) ? 1 : 0;
        }

        @JavascriptInterface
        @Override
        public String getUserId() {
            return AppUtils.getUserId(mContext);
        }

        @JavascriptInterface
        @Override
        public String getStationName() {
            // Both station getters assume AppUtils.getDefaultStation returns a station, because
            // they call methods on its result.
            return AppUtils.getDefaultStation(mContext).getName();
        }

        @JavascriptInterface
        @Override
        public String getStationID() {
            return AppUtils.getDefaultStation(mContext).getId();
        }

        @JavascriptInterface
        @Override
        public void initPage(final String title, final String image, final String content, final String url) {
            logger.debug("js initPage %s %s", title, url);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // An empty title hides the top bar and divider; any other title shows them and
                    // replaces the name set in onCreate.
                    if (AppUtils.isEmpty(title)) {
                        mTopbar.setVisibility(View.GONE);
                        mDivider.setVisibility(View.GONE);
                    } else {
                        mTopbar.setVisibility(View.VISIBLE);
                        mDivider.setVisibility(View.VISIBLE);
                        mTitle.setText(title);
                    }
                    // The share button is shown only when the page gives a URL. The stored fields
                    // are used later by the top bar's share button through doShare.
                    vShare.setVisibility(AppUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
                    mShareUrl = url;
                    mShareContent = content;
                    mShareImage = image;
                }
            });
        }

        @JavascriptInterface
        @Override
        public void login() {
            logger.debug("login");
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The login result comes back through onActivityResult, which makes onResume
                    // call the page's onLogin.
                    startActivityForResult(LoginActivity.createIntentForResult(MallActivity.this, RESULTCODE_MALL_LOGIN),
                            RESULTCODE_MALL_LOGIN);
                }
            });
        }

        @JavascriptInterface
        @Override
        public void register() {
            logger.debug("register");
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Started without a result request, so the page is not told when registration
                    // ends.
                    startActivity(RegisterAct.createIntent(MallActivity.this, true));
                }
            });
        }

        @JavascriptInterface
        @Override
        public void share(final String image, final String content, final String url) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Overwrites the stored share fields, so a later tap on the top bar's share
                    // button reuses these values.
                    mShareUrl = url;
                    mShareContent = content;
                    mShareImage = image;
                    try {
                        doShare();
                    } catch (Exception e) {
                    }
                }
            });
        }

        @JavascriptInterface
        @Override
        public void alipay(final String payInfo, final String toUrl) {
            logger.debug("alipay %s %s", payInfo, toUrl);
            // Runs as a CancellableTask on JobScheduler, not on the thread that made the bridge
            // call. PayTask.pay returns its result string only when the payment flow ends.
            JobScheduler.getInstance().submit(new CancellableTask() {
                @Override
                protected void doWork() throws Exception {
                    mToUrl = toUrl;
                    PayTask alipay = new PayTask(MallActivity.this);
                    String result = alipay.pay(payInfo);

                    PayResult payResult = new PayResult(result);
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        mToUrl += "?success=true";
                    } else {
                        mToUrl += "?success=false";
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The history is cleared so the result page starts a fresh back stack
                            // before it loads.
                            mXWalkView.getNavigationHistory().clear();
                            mXWalkView.load(mToUrl, null);
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        @Override
        public void quit() {
            logger.debug("quit");
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Posted so that finish runs on the main thread.
                    finish();
                }
            });
        }

        @JavascriptInterface
        @Override
        public void speechToString(final String handle) {
            logger.debug("speechToString %s", handle);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    VoiceMgnt.speechToString(MallActivity.this, new VoiceMgnt.OnSpeechToString() {

                        @Override
                        public void onSpeechToString(boolean success, String info) {
                            logger.debug("onSpeechToString %s %s %s", handle, success, info);
                            // Returns the page's own handle so it can match the reply. E.g. handle
                            // h1, failure, info it's gives onSpeechToString('h1', 'false',
                            // 'it\'s').
                            mXWalkView.evaluateJavascript(String.format("javascript:onSpeechToString('%s', '%s', '%s')", escapeJs(handle), success, escapeJs(info)), null);
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        @Override
        public void showPdf(String url) {
            logger.debug("showPdf %s", url);
            // Runs on the calling thread without mHandler, and opens WebviewActivity with the URL
            // under "href" rather than using getPdfFileIntent.
            Intent intent = new Intent(MallActivity.this, WebviewActivity.class);
            intent.putExtra("href",url);
            startActivity(intent);
        }
    }
}
