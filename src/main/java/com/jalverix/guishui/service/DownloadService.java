/*
 * Downloads a file from a URL given in the start intent into the public Downloads folder through
 * the system DownloadManager, after deleting old .json and .apk files there. A registered receiver
 * waits for the download-complete broadcast. When that broadcast carries an id, the receiver
 * stores today's date under "CompleteOKTime" in the default shared preferences and asks AppUpdater
 * to check for updates, using the context saved by createIntent. It then stops the service, and
 * onDestroy unregisters the receiver.
 */
package com.jalverix.guishui.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.jalverix.guishui.app.AppUpdater;
import com.jalverix.guishui.util.log.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadService extends Service {
    private Logger logger = Logger.getInstance();
    private String fileName;
    DownloadManager downloadManager;
    DownloadCompleteReceiver completeReceiver;
    /**
     * This is the folder that clearOldFiles empties, built from the external storage root.
     */
    private String downloadDir = Environment.getExternalStorageDirectory().getPath()+"/Download";
    /**
     * Static so the receiver can use the context last passed to createIntent.
     */
    private static Context appContext;


    /**
     * Puts "url" and "filename" into the intent, which are the keys onStartCommand reads back.
     */
    public static Intent createIntent(Context context , String url, String filename) {
    	appContext = context;
        Intent intent = new Intent(context,DownloadService.class);
        intent.putExtra("url",url);
        intent.putExtra("filename",filename);
        return intent;
    }

    private void startDownload(String url){
    	logger.debug("initDownManager --> %s",url);
        downloadManager= (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // A receiver left from an earlier start is unregistered before it is replaced, so only one
        // stays registered.
        if (completeReceiver != null) unregisterReceiver(completeReceiver);
        completeReceiver = new DownloadCompleteReceiver();

        // Clearing runs before enqueue, so the file being downloaded is not deleted by it.
        clearOldFiles();
             /*创建下载任务*/
        DownloadManager.Request request=new DownloadManager.Request(Uri.parse(url));
        request.setDescription("正在下载易办税配置文件");
        request.allowScanningByMediaScanner();
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        // fileName is set by onStartCommand before it calls this method.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
             /*提交下载任务*/
        downloadManager.enqueue(request);
        	/*注册下载广播*/
        registerReceiver(completeReceiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        		/*判断是否下载完成的广播*/
            if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
            	logger.debug("DownloadCompleteReceiver --> complete");
            	//获取当前下载的文件的ID
            	long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
    			// -1 is the default when the id extra is missing; only then are the date and
    			// update check skipped.
    			if (downloadId != -1){
    				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	   		    	// Stores only the day, in year-month-day form, with no time part.
	   		    	String nowDate = sdf.format(new Date());
	   		    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
	   		    	preferences.edit().putString("CompleteOKTime", nowDate).commit();
	            	logger.debug("DownloadCompleteReceiver --> complete2");
    			    AppUpdater.getInstance().checkUpdate(appContext, false);
    			}
    			
    			// Stops the service after every completion broadcast, whether or not it had an id.
    			DownloadService.this.stopSelf();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Missing extras throw here, for example a NullPointerException from getExtras(); the
        // error is logged and the service stops itself.
        try {
            String url = intent.getExtras().getString("url");
            fileName = intent.getExtras().getString("filename");
            assert url != null && fileName != null;
            startDownload(url);
        } catch (Exception e) {
            logger.error(e);
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Any exception from unregistering is logged so that super.onDestroy still runs.
        if (completeReceiver != null) try {
            this.unregisterReceiver(completeReceiver);
        } catch (Exception e) {
            logger.error(e);
        }
        super.onDestroy();
    }

    /**
     * 清空下载目录中旧的 .json 和 .apk 文件。
     */
    private void clearOldFiles() {
        File dir = new File(downloadDir);
        // The folder is created if missing; listFiles returns null if it still is not a directory,
        // hence the null check.
        if (!dir.exists() || !dir.isDirectory())
            dir.mkdirs();
        File[] files = dir.listFiles();
        if(files != null){
            for (int i = 0; i < files.length; i++) {
                // The suffix test is case-sensitive and runs on the full path, so a file named
                // "x.APK" is kept.
                if (files[i].toString().endsWith(".json")||files[i].toString().endsWith(".apk")) {
                    files[i].delete();
                }
            }
        }
    }
}
