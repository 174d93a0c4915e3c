/*
 * Home shell that switches between three fragments declared in the layout, using three tab
 * buttons. switchTab shows exactly one fragment; tabs 1 and 2 need a logged-in user and otherwise
 * open LoginActivity without changing the tab state. On creation it either runs the update check
 * on an update file downloaded today, or starts DownloadService to fetch that file. Leaving with
 * Back needs two presses within two seconds and ends the whole process.
 */
package com.jalverix.guishui.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.base.BaseActivity;
import com.jalverix.guishui.app.AppConstants;
import com.jalverix.guishui.app.AppUpdater;
import com.jalverix.guishui.service.DownloadService;
import com.jalverix.guishui.util.AppUtils;
import com.jalverix.guishui.util.log.Logger;
import com.jalverix.guishui.view.AsnTabButton;
import com.analytics.agent.ErrorReporter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends BaseActivity {

    private static Logger logger = Logger.getLogger(MainActivity.class);
    private Fragment[] fragments;
    private AsnTabButton[] tabButtons;
    private long lastBackTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("Home onCreate");
        setContentView(R.layout.act_main);

        initFragments();
        initTabs();
        switchTab(0);

        // The stored "CompleteOKTime" is compared with today's date in the same yyyy-MM-dd form.
        // If it matches and updategs.json exists, the update check runs on that file. An empty
        // stored value, a stale date or a missing file starts a fresh download.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String nowDate = sdf.format(new Date());
        String updateInfoDate = PreferenceManager.getDefaultSharedPreferences(this).getString("CompleteOKTime", "");
        File updateInfoFile = new File(AppConstants.downloadDir, "updategs.json");
        if (!updateInfoDate.isEmpty() && nowDate.equals(updateInfoDate) && updateInfoFile.exists()){
            AppUpdater.getInstance().checkUpdate(this, false);
        } else {
            startService(DownloadService.createIntent(this, AppConstants.updateInfoUrl, "updategs.json"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.debug("Home onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.debug("Home onDestroy");
    }

    /**
     * The fragments are declared in the layout, so they are only looked up here, never added;
     * index 0 is home, 1 is message and 2 is mine.
     */
    private void initFragments() {
        fragments = new Fragment[3];
        fragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        fragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment_message);
        fragments[2] = getSupportFragmentManager().findFragmentById(R.id.fragment_mine);
    }

    private void initTabs() {
        tabButtons = new AsnTabButton[3];
        tabButtons[0] = findViewById(R.id.tabbutton_home);
        tabButtons[1] = findViewById(R.id.tabbutton_message);
        tabButtons[2] = findViewById(R.id.tabbutton_me);
        tabButtons[0].setTitle(getString(R.string.tab_home));
        tabButtons[0].setIndex(0);
        tabButtons[0].setSelectedImage(getResources().getDrawable(R.mipmap.home1));
        tabButtons[0].setUnselectedImage(getResources().getDrawable(R.mipmap.home));
        tabButtons[1].setTitle(getString(R.string.tab_message));
        tabButtons[1].setIndex(1);
        tabButtons[1].setSelectedImage(getResources().getDrawable(R.mipmap.message1));
        tabButtons[1].setUnselectedImage(getResources().getDrawable(R.mipmap.message));
        tabButtons[2].setTitle(getString(R.string.tab_mine));
        tabButtons[2].setIndex(2);
        tabButtons[2].setSelectedImage(getResources().getDrawable(R.mipmap.me1));
        tabButtons[2].setUnselectedImage(getResources().getDrawable(R.mipmap.me));
    }

    /**
     * which must be 0, 1 or 2, because it indexes tabButtons and fragments directly.
     */
    public void switchTab(int which) {
        boolean needCheckTabs = true;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (which) {
            case 0:
                // Hiding all three and then showing one guarantees exactly one visible fragment,
                // whichever was shown before.
                transaction.hide(fragments[0]).hide(fragments[1]).hide(fragments[2]).show(fragments[0]).commit();
                break;
            case 1:
            case 2:
                if (AppUtils.isLoggedIn(this)) {
                    transaction.hide(fragments[0]).hide(fragments[1]).hide(fragments[2]).show(fragments[which]).commit();
                } else {
                    // No fragment change happens here, so the previous tab highlight is kept while
                    // the login screen opens.
                    needCheckTabs = false;
                    startActivity(LoginActivity.createIntent(this));
                }
                break;
        }
        if (needCheckTabs){
            tabButtons[0].setSelectedButton(false);
            tabButtons[1].setSelectedButton(false);
            tabButtons[2].setSelectedButton(false);
            tabButtons[which].setSelectedButton(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if ((KeyEvent.KEYCODE_BACK == keyCode) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // The first press, or one more than 2000 ms after the last recorded press, only shows
            // a toast and records the time. A second press within 2000 ms clears the image disk
            // cache, reports the exit, finishes and ends the process.
            if ((System.currentTimeMillis() - lastBackTime) > 2 * 1000) {
                AppUtils.showToast(this, "再按一次退出易办税");
                lastBackTime = System.currentTimeMillis();
            } else {
                ImageLoader.getInstance().clearDiskCache();
                ErrorReporter.onAppExit(this);
                finish();
                System.exit(0);
            }
        } else if (KeyEvent.KEYCODE_HOME == keyCode) {
        } else {
            // Every key other than Back and Home goes to the default handling; Home is consumed by
            // returning true.
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    public void setUnreadCount(int count){
        // Negative counts are clamped, so the message tab never receives a value below 0.
        if (count < 0){
            count = 0;
        }
        tabButtons[1].setUnreadNotify(count);
    }
}
