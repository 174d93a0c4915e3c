package com.jalverix.guishui.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jalverix.guishui.activity.MainActivity;
import com.jalverix.guishui.bean.TStation;
import com.jalverix.guishui.home.struct.Account;
import com.jalverix.guishui.view.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * App-wide helpers. The saved login lives in the "loginInfo" preferences: userId, username,
 * password, type, mobile, realname, icon, and "flag" (true while logged in).
 */
public class AppUtils {

    private static final String LOGIN_PREFS = "loginInfo";
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    private static SharedPreferences loginPrefs(Context context) {
        return context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
    }

    private static Map<String, String> readLogin(Context context, String... keys) {
        SharedPreferences sp = loginPrefs(context);
        Map<String, String> map = new HashMap<>();
        for (String key : keys) {
            map.put(key, sp.getString(key, ""));
        }
        return map;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSuccessToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Tells that a permission was refused for good, and offers the app's settings page.
     */
    public static void showPermissionDialog(int titleRes, int messageRes, final Context context) {
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(context);
        builder.setTitle(titleRes);
        builder.setMessage(messageRes);
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null)));
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    public static boolean isLoggedIn(Context context) {
        return loginPrefs(context).getBoolean("flag", false);
    }

    public static boolean getLoginState(Context context) {
        return isLoggedIn(context);
    }

    public static void saveLoginInfo(Context context, Account account, String userName, String password) {
        loginPrefs(context).edit()
                .putString("userId", account.getUserId())
                .putString("username", userName)
                .putString("password", password)
                .putString("type", account.getType())
                .putString("mobile", account.getMobile())
                .putBoolean("flag", true)
                .apply();
    }

    public static Map<String, String> getLoginInfo(Context context) {
        return readLogin(context, "userId", "username", "password", "type", "mobile");
    }

    public static String getUserId(Context context) {
        return loginPrefs(context).getString("userId", "");
    }

    public static String getUsername(Context context) {
        return loginPrefs(context).getString("username", "");
    }

    public static String getPassword(Context context) {
        return loginPrefs(context).getString("password", "");
    }

    public static void setPassword(Context context, String password) {
        loginPrefs(context).edit().putString("password", password).apply();
    }

    public static void setRealname(Context context, String realname) {
        loginPrefs(context).edit().putString("realname", realname).apply();
    }

    public static void setIcon(Context context, String iconUrl) {
        loginPrefs(context).edit().putString("icon", iconUrl).apply();
    }

    /** Logs out: the user id is cleared; username and password stay to prefill the login form. */
    public static void clearUserId(Context context) {
        loginPrefs(context).edit().putString("userId", "").putBoolean("flag", false).apply();
    }

    /** The tax office chosen last (prefs "station"); empty id and name when none is chosen. */
    public static TStation getDefaultStation(Context context) {
        SharedPreferences sp = context.getSharedPreferences("station", Context.MODE_PRIVATE);
        return new TStation(sp.getString("id", ""), sp.getString("name", ""));
    }

    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    public static String getVersionName(Context context) {
        try {
            return packageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return packageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static PackageInfo packageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static boolean isAppFirstRun(Context context) {
        return context.getSharedPreferences("app", Context.MODE_PRIVATE).getBoolean("firstRun", true);
    }

    public static void setAppFirstRun(Context context, boolean firstRun) {
        context.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putBoolean("firstRun", firstRun).apply();
    }

    /** The first IPv4 address of this device that is not loopback, or "" when there is none. */
    public static String getLocalIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interface to read
        }
        return "";
    }

    /** The app's folder on shared storage (the image cache lives in it). */
    public static File getAppDir() {
        return new File(Environment.getExternalStorageDirectory(), "taxapp");
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Saves the image at url into the device's pictures folder and tells the media scanner. Runs
     * on a worker thread; a toast on the main thread tells where it went.
     */
    public static void downloadImage(final Context context, String url) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        String name = Uri.parse(url).getLastPathSegment();
        final File file = new File(dir, isEmpty(name) ? System.currentTimeMillis() + ".jpg" : name);
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showToast(context, "图片已保存到" + file.getParent());
            }
        });
    }

    public static int dp2px(Context context, int dp) {
        return DpUtils.dp2px(context, dp);
    }

    public static float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** Image options showing defaultRes while loading, for an empty URL and on failure. */
    public static DisplayImageOptions buildDisplayOptions(boolean cacheInMemory, boolean cacheOnDisk, int defaultRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .build();
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static void toggleSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
