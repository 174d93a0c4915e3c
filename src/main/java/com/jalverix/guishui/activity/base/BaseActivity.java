/*
 * Shared base for the app's activities. It removes the window title, builds a loading dialog,
 * sends setTitle to a TitleBar created on first use, and reports page start and end to
 * ErrorReporter under the concrete subclass's name. It also runs a runtime-permission flow:
 * checkPermissions stores a callback and requests whatever is missing, first showing an
 * explanatory dialog when some missing permission gets no rationale. onRequestPermissionsResult
 * later reports back through that stored callback. onStop records whether the app's process is
 * still in the foreground.
 */
package com.jalverix.guishui.activity.base;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.analytics.agent.ErrorReporter;
import com.jalverix.guishui.R;
import com.jalverix.guishui.util.LoadingDialog;
import com.jalverix.guishui.util.log.Logger;
import com.jalverix.guishui.view.CustomDialog;
import com.jalverix.guishui.view.ResultCallback;
import com.jalverix.guishui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    private static Logger logger = Logger.getLogger(BaseActivity.class);
    /**
     * Set to this activity in onCreate, so it is null until onCreate has run.
     */
    public Context context;

    protected TitleBar titleBar;
    public LoadingDialog progressDialog;
    /**
     * Request code passed with every permission request made here; onRequestPermissionsResult
     * handles only results carrying it and hands all others to the superclass.
     */
    private final int REQUEST_PERMISSIONS = 0x7c;

    /**
     * Replaced in onCreate by the runtime subclass's simple name, so ErrorReporter page events
     * name the concrete screen rather than BaseActivity.
     */
    protected String tag = BaseActivity.class.getSimpleName();

    /**
     * Created while the activity is constructed, so it posts to the looper of the constructing
     * thread, which for an activity is the main thread.
     */
    protected Handler handler = new Handler();

    /**
     * Written by checkPermissions and read later by the dialog's negative button and by
     * onRequestPermissionsResult, so each new check replaces the callback that a pending result
     * will reach.
     */
    private ResultCallback permissionCallback = null;
    private List<String> permissionsList = null;
    private List<String> permissionNotes = null;

    /**
     * Starts true and is refreshed only in onStop.
     */
    private boolean isForeground = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content view is set; subclasses call
        // setContentView after super.onCreate returns, so requesting it here keeps that order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;

        tag = getClass().getSimpleName();

        // One non-cancelable loading dialog per activity, built with this activity as its context
        // and exposed to subclasses through progressDialog.
        progressDialog = createProgressDialog(context);
    }

    /**
     * Creates the TitleBar on first use; setTitle shares the same lazy field, so both always act
     * on one bar.
     */
    public TitleBar getTitleBar() {
        if (titleBar == null) {
            titleBar = new TitleBar(this);
        }
        return titleBar;
    }

    /**
     * Sends the title text to the TitleBar instead of the framework window title, which onCreate
     * removes.
     */
    @Override
    public void setTitle(int titleRes) {
        if (titleBar == null) {
            titleBar = new TitleBar(this);
        }
        titleBar.setTitle(titleRes);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int id) {
        Toast.makeText(context, context.getString(id), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same tag, so each visible period of a screen
        // is reported as one start and end.
        ErrorReporter.onPageStart(tag);
        ErrorReporter.resume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ErrorReporter.onPageEnd(tag);
        ErrorReporter.pause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // At onStop this activity is no longer visible, so the check shows whether the whole
        // process has left the foreground or another foreground activity of the app took over.
        isForeground = isAppInForeground();
        if (!isForeground) {
            logger.debug(">>>>>>>>>>>>>>>>>>>切到后台 activity process");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * permissionsList and notes are parallel lists: notes.get(i) is the text shown for
     * permissionsList.get(i), so notes must be at least as long. If nothing is missing, onCancel
     * is called at once. If every missing permission still allows a rationale, they are requested
     * directly. If any missing permission gets no rationale, a dialog naming those notes is shown
     * first.
     */
    public void checkPermissions(ResultCallback callback, List<String> permissionsList, List<String> notes) {
        this.permissionCallback = callback;
        this.permissionsList = permissionsList;
        this.permissionNotes = notes;

        logger.debug("checkPermissionsWrapper");
        List<String> permissionsToRequest = new ArrayList<String>();
        List<String> permissionsNeeded = new ArrayList<String>();

        // Example: CAMERA already granted and LOCATION missing with no rationale due gives
        // permissionsToRequest = [LOCATION] and permissionsNeeded = [LOCATION's note], so the
        // dialog path is taken.
        for (int i = 0; i < permissionsList.size(); i++) {
            if (!addPermission(permissionsToRequest, permissionsList.get(i))) {
                permissionsNeeded.add(notes.get(i));
            }
        }

        logger.debug("requestPermissionsWrapper %d %d", permissionsToRequest.size(), permissionsNeeded.size());

        if (permissionsToRequest.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                StringBuilder message = new StringBuilder();
                // Notes follow the fixed prefix joined with ", ", so notes A and B produce prefix
                // + "A, B".
                message.append("您需要启用以下功能： ");
                message.append(permissionsNeeded.get(0));
                for (int i = 1; i < permissionsNeeded.size(); i++) {
                    message.append(", ").append(permissionsNeeded.get(i));
                }

                showPermissionDialog(message.toString(), permissionsToRequest);
            } else {
                ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                        REQUEST_PERMISSIONS);
            }
        } else {
            // Every permission is already granted; onCancel is the same callback
            // onRequestPermissionsResult uses when all requested permissions were granted.
            permissionCallback.onCancel();
        }

    }

    /**
     * Adds the permission to the list whenever it is not granted. Returns false only when it is
     * missing and no rationale is due, which the system reports both before the first request and
     * after the user chose not to be asked again.
     */
    private boolean addPermission(List<String> permissions, String permission) {
        logger.debug("addPermission %s", permission);
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission);

            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                logger.debug("addPermission %s false", permission);
                return false;
            }
        }
        return true;
    }

    private void showPermissionDialog(String message, final List<String> permissionsList) {
        logger.debug("showMessageOKCancel %s", message);
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
        builder.setMessage(message);
        builder.setTitle("需要授权");
        // Requests the whole missing list, including permissions not named in the message.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(BaseActivity.this,
                        permissionsList.toArray(new String[permissionsList.size()]), REQUEST_PERMISSIONS);
            }
        });
        // Neither back press nor an outside touch closes the dialog, so the user must pick one of
        // the two buttons.
        builder.setCancelable(false);
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Declining skips the system request and reports every still-missing permission to
                // onSelected as refused.
                permissionCallback.onSelected(permissionsList);

            }
        });
        builder.leftAlignMessage();
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        logger.debug("onRequestPermissionsResult %d", requestCode);
        switch (requestCode) {
            case REQUEST_PERMISSIONS: {
                List<String> refuse = new ArrayList<String>();
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        refuse.add(permissions[i]);
                    }
                }
                // The length check sends an interrupted request, which returns empty arrays, to
                // onSelected with an empty list instead of treating it as success. Example:
                // permissions [A, B] with results [granted, denied] give refuse = [B] and a call
                // to onSelected.
                if (refuse.size() == 0 && grantResults.length > 0) {
                    permissionCallback.onCancel();
                } else {
                    permissionCallback.onSelected(refuse);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * True only if some running process has this app's process name and foreground importance.
     */
    public boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcessInfo.processName.equals(getApplicationInfo().processName)) {
                logger.debug("EntryActivity isRunningForeGround");
                return true;
            }
        }
        logger.debug("EntryActivity isRunningBackGround");
        return false;
    }

    /**
     * Static so the same loading dialog can be built for any context. Back press does not dismiss
     * it, and the window behind it is dimmed to 0.3.
     */
    public static LoadingDialog createProgressDialog(Context context) {
        LoadingDialog progressdialog = new LoadingDialog(context, R.style.ProgressdialogStyle);
        progressdialog.setContentView(R.layout.view_mprogressbar);
        progressdialog.setCancelable(false);

        WindowManager.LayoutParams lp = progressdialog.getWindow().getAttributes();
        lp.dimAmount = 0.3f;
        progressdialog.getWindow().setAttributes(lp);

        return progressdialog;
    }
}
