/*
 * Decides whether a newer app version is available and offers to download it. checkUpdate reads
 * updategs.json from the download directory and stores its version code, status, message and
 * version name in this singleton. It then compares the version code with the installed one.
 * showUpdateDialog reads those stored fields, and its confirm button queues the APK through
 * DownloadManager, saving the download id in default preferences under AppDownloadID. isShowDialog
 * decides whether the no-update outcomes show the latest-version dialog.
 */
package com.jalverix.guishui.app;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.jalverix.guishui.R;
import com.jalverix.guishui.util.AppUtils;
import com.jalverix.guishui.view.CustomDialog;

import java.io.File;
import java.util.Scanner;

import org.json.JSONObject;

public class AppUpdater {
    private static AppUpdater instance;

    /*
    * 1 表示可以暂不更新（显示“以后再说”按钮）
    * */
    private int status = 0;
    private int versionCode;
    private String message;
    private String versionName;

    protected AppUpdater() {
    }

    /**
     * Lazily creates one shared instance, so fields set by checkUpdate stay available to later
     * calls.
     */
    public static AppUpdater getInstance() {
        if (instance == null) {
            instance = new AppUpdater();
        }

        return instance;
    }

    /*
    * 读下载目录有没有updategs,如果有读版本json,判读是否需要升级，需要升级显示升级提示
    * */
    public void checkUpdate(final Context context, boolean isShowDialog) {
        File versionFile = new File(AppConstants.downloadDir, "updategs.json");
        // A missing file counts as no update; the dialog appears only when the caller asked for
        // feedback.
        if(!versionFile.exists()){
            if(isShowDialog) {
                showLatestVersionDialog(context);
            }
            return;
        }
        Scanner scanner = null;
        StringBuilder buffer = new StringBuilder();
        try
        {
            scanner = new Scanner(versionFile, "utf-8");
            while (scanner.hasNextLine()){
                buffer.append(scanner.nextLine());
            }
            JSONObject jo = new JSONObject(buffer.toString()) ;
            // A missing key or wrong type throws into the catch below and is treated like no
            // update; fields assigned before the failing key keep their new values.
            versionCode = jo.getInt("versioncode");
            status = jo.getInt("status");
            message = jo.getString("message");
            versionName = jo.getString("versionname");
            if (isNewVersionAvailable(context)) {
                showUpdateDialog(context);
            }else if (isShowDialog){
                showLatestVersionDialog(context);
            }
        }
        catch(Exception e) {
            if(isShowDialog) {
                showLatestVersionDialog(context);
            }
        }
        finally
        {
            if(scanner!=null){
                scanner.close();
            }
        }
    }

    public void showLatestVersionDialog(Context context) {
        CustomDialog myCustomDialog = new CustomDialog.DialogBuilder(context)
                .setMessage("当前已是最新版本")
                .setPositiveButton(R.string.tips_know, null)
                .create();
        myCustomDialog.show();
    }

    public boolean isNewVersionAvailable(Context context) {
        // Example: versioncode 12 in the file against an installed 11 gives true; equal codes give
        // false.
        return versionCode > AppUtils.getVersionCode(context);
    }

    public void showUpdateDialog(final Context context) {
        String message = "";
        if(this.message!=null){
            // Each semicolon in the stored message becomes a line break: "a;b" renders as
            // "a\nb\n".
            String[] ms = this.message.split(";");
            for(String m:ms){
                message += m + "\n";
            }
        }
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(context);
        builder.setMessage("检测到新版本：\n"+ message + " 请及时更新。");
        builder.setTitle("发现新版本(" + versionName  +")");
        builder.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(AppConstants.apkUrl);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setDescription("正在下载新版本易办税");
                request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, "UpdateApp.apk");
                request.allowScanningByMediaScanner();
                request.setMimeType("application/vnd.android.package-archive");
                long downloadId = downloadManager.enqueue(request);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // commit writes synchronously, so the id is stored before the click handler
                // returns.
                preferences.edit().putLong("AppDownloadID", downloadId).commit();
            }
        });
        builder.setCancelable(false);
        // Only status 1 adds a dismiss button; otherwise the non-cancelable dialog has only the
        // update button.
        if (status == 1) {
            builder.setNegativeButton("以后再说", null);
        }

        builder.leftAlignMessage();
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


}
