/*
 * Runs the launch sequence. On create it clears the cache directory on first run and loads the
 * saved login info, and on the first resume it asks for storage permission. Once permission is
 * settled, it initialises the image loader and, if a user is logged in, signs in again with the
 * saved credentials. The LoginEvent2 result triggers a user-info query, and the UserInfoResult
 * that follows posts jumpRunnable; when nobody is logged in, jumpRunnable is posted at once.
 * jumpRunnable opens the guide on first run and the main screen otherwise, then closes this
 * screen.
 */
package com.jalverix.guishui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.base.BaseEventActivity;
import com.jalverix.guishui.app.MyApplication;
import com.jalverix.guishui.callback.FileUtils;
import com.jalverix.guishui.home.HomeManager;
import com.jalverix.guishui.home.event.LoginEvent2;
import com.jalverix.guishui.mine.UserCenterClient;
import com.jalverix.guishui.mine.UserInfoStore;
import com.jalverix.guishui.mine.event.UserInfoResult;
import com.jalverix.guishui.util.AppUtils;
import com.jalverix.guishui.util.log.Logger;
import com.jalverix.guishui.view.CustomDialog;
import com.jalverix.guishui.view.ResultCallback;
import com.analytics.agent.ErrorReporter;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends BaseEventActivity {
	private static Logger LOG = Logger.getLogger(SplashActivity.class);
	
	/**
	 * Guards onResume so the permission flow starts once per instance, not on every return to the
	 * foreground.
	 */
	private boolean hasStarted = false;
	private Map<String, String> userInfo;
	private TextView tipsView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG.d("onCreate");
		this.setContentView(R.layout.act_splash);
		this.tipsView = this.findViewById(R.id.tips);
		
		if (AppUtils.isAppFirstRun(this)) {
			// The first-run flag is still true here; jumpRunnable clears it later, so the guide
			// decision sees the same value.
			AppUtils.deleteFile(FileUtils.ensureCacheDir());
		}
		
		this.userInfo = AppUtils.getLoginInfo(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(! hasStarted){
			hasStarted = true;
			this.handler.post(requestPermissionRunnable);
		}
	}
	
	private Runnable requestPermissionRunnable = new Runnable() {
		@Override
		public void run() {
			List<String> permissions = new ArrayList<String>();
			List<String> notes = new ArrayList<String>();
			permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			notes.add("存储");
			// The callback continues the launch in onCancel. In onSelected it shows a
			// non-cancellable dialog whose confirm button reposts this runnable to ask again and
			// whose exit button finishes the screen.
			checkPermissions(new ResultCallback() {
				@Override
				public void onCancel(){
					tipsView.setText("");
					initImageLoader();
					// The next screen is opened only once storage access is settled.
					checkLogin();
				}
				@Override
				public void onSelected(List<String> permissions) {
					CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(SplashActivity.this);
					builder.setMessage("需要您授予存储权限，易办税才能正常使用");
					builder.setTitle("提示");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.post(requestPermissionRunnable);
						}
					});
					builder.setCancelable(false);
					builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					builder.leftAlignMessage();
					Dialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}, permissions, notes);
		}
	};
	
	
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN) // 登录结果，随后查询用户信息
	public void onHomeEvent(LoginEvent2 event) {
		LOG.d("onHomeEvent --> EventLoginUserCenter");
		EventBus.getDefault().removeStickyEvent(event);
		try{
			// Credentials are saved only for a successful login with a valid account; an exception
			// while saving is reported, not rethrown.
			if(event.success && event.account != null && event.account.isValid()){ // 保存登录信息
				AppUtils.saveLoginInfo(this, event.account, event.userName, event.password);
			}
		}catch(Exception e){
			ErrorReporter.reportError(this, e);
		}
		// The user-info query runs whether or not the login succeeded, and the jump waits on the
		// UserInfoResult event in both cases.
		UserCenterClient.getInstance().queryCenterUserInfo(this, event.userName, event.password, UserInfoStore.loadUserInfo(this).getDefCompanyId());
	}
	
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN) // 用户信息返回后跳转
	public void onHomeEvent(UserInfoResult event) {
		LOG.d("onHomeEvent --> EventCenterUserInfo");
		EventBus.getDefault().removeStickyEvent(event);
		handler.post(jumpRunnable);
	}
	
	private void checkLogin() {
		LOG.d("checkLogin");
		if (AppUtils.isLoggedIn(this)) { // 不是注销状态,需要立刻登录
			HomeManager.getInstance().login(this, userInfo.get("username"), userInfo.get("password"));
		} else { // 注销状态
			handler.post(jumpRunnable);
		}
	}
	
	private Runnable jumpRunnable = new Runnable() {
		@Override
		public void run() {
			LOG.d("finishRunnable");
			Intent intent;
			// Clearing the first-run flag before leaving means the guide opens only on the first
			// launch that gets this far.
			if (AppUtils.isAppFirstRun(SplashActivity.this)) {
				AppUtils.setAppFirstRun(SplashActivity.this, false);
				intent = new Intent(SplashActivity.this, GuideActivity.class);
			} else {
				intent = new Intent(SplashActivity.this, MainActivity.class);
			}
			// If the target is already in the task, CLEAR_TOP closes the screens above it instead
			// of stacking another copy; finish then removes the splash.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};
	
	private void initImageLoader() {
		// The memory cache gets a tenth of the heap limit: with a maxMemory of 256 MB, that is
		// about 25.6 MB.
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 10);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		// 缓存文件的目录
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "taxapp/cache");
		LOG.d(cacheDir.toString());
		
		// 配置ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.memoryCacheExtraOptions((int) MyApplication.screenWidth, (int) MyApplication.screenHeight)
				.threadPoolSize(3) // 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(memoryCacheSize)).memoryCacheSize(memoryCacheSize) // 缓存到内存的最大数据
				.diskCacheSize(512 * 1024 * 1024).diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).diskCacheFileCount(1024) // 缓存的文件数量
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(getApplicationContext(), 3000, 5000)).build();
		
		// The configuration uses 3 loader threads at priority NORM_PRIORITY - 2 (that is, 3) and
		// loads the newest requests first (LIFO). It keeps one size per image in memory and names
		// disk files by an MD5 of the image key. It sets connect and read timeouts of 3000 and
		// 5000 ms, and passes 512 * 1024 * 1024 = 536,870,912 bytes as the disk size. ImageLoader
		// needs this init before its display methods are used, so it runs before the splash is
		// left.
		ImageLoader.getInstance().init(config);
	}
}
