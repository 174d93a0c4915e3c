/*
 * Runs an image picker that returns the paths of the chosen images to its caller. A loader
 * supplies the image list, and onLoadFinished drops files of length zero. The list then goes to
 * the grid fragment, or to the pager fragment when its frame is visible. The grid and pager call
 * selectImage and deselectImage, which enforce the limit passed in the intent and keep the send
 * label and its enabled state in step with selectedCount. Tapping send reads the grid fragment's
 * checked images and returns their paths as a string-list extra with RESULT_OK. The shared
 * ImageLoader singleton is configured once, with a memory cache sized from the screen and a disk
 * cache.
 */
package com.zenratec;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratec.fragment.ImageGridFragment;
import com.zenratec.fragment.ImagePagerFragment;
import com.zenratec.loader.ImageListLoader;
import com.zenratec.model.ImageBean;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class GalleryActivity extends FragmentActivity implements FragmentManager.OnBackStackChangedListener,
		LoaderManager.LoaderCallbacks<ArrayList<ImageBean>>, ImageGridFragment.GridCallback {
	private TextView sendText = null;
	private TextView previewText = null;
	private TextView cancelText = null;
	private FrameLayout contentFrame = null;

	private ImageGridFragment gridFragment;
	private ImagePagerFragment pagerFragment;
	private DisplayImageOptions displayOptions = null;
	private ArrayList<ImageBean> images = null;

	private RelativeLayout bottomContainer = null;
	/**
	 * Raised only in selectImage and lowered only in deselectImage; it drives both the limit check
	 * and whether send is enabled.
	 */
	private int selectedCount = 0;
	/**
	 * Stays at Integer.MAX_VALUE, meaning no practical cap, when the caller passes no PHOTO_LIMIT
	 * extra.
	 */
	private int selectLimit = Integer.MAX_VALUE;
	
	/**
	 * Filled only when send is tapped, just before the result is set.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_images);
		
		sendText = findViewById(R.id.tv_send);
		previewText = findViewById(R.id.pic_preview);
		cancelText = findViewById(R.id.pic_select_cancel);
		contentFrame = findViewById(R.id.pic_content);
		cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (contentFrame.isShown()) {

					cancelText.setVisibility(View.VISIBLE);
					bottomContainer.setVisibility(View.VISIBLE);
					contentFrame.setVisibility(View.VISIBLE);
				} else {
					finish();
				}
			}
		});

		bottomContainer = findViewById(R.id.llBottomContainer);
		bottomContainer.setEnabled(true);
		previewText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Preview opens only with at least one selection, and the pager then shows just
				// the selected images starting at index 0.
				if (selectedCount > 0)
					showPager(false, 0);
			}
		});
		findViewById(R.id.ivLeft).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// While the pager frame is showing, the back arrow closes it and restores
						// the grid controls; otherwise the activity finishes without setting a
						// result, so the caller gets the default RESULT_CANCELED.
						if (contentFrame.isShown()) {

							contentFrame.setVisibility(View.GONE);
							bottomContainer.setVisibility(View.VISIBLE);
							cancelText.setVisibility(View.VISIBLE);
						} else {
							finish();
						}
					}
				});
		sendText.setEnabled(false);
		sendText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Paths come from the grid fragment's checked list, not from the isSelected flags.
				Intent intentChoose = new Intent();
				ArrayList<ImageBean> imgs = gridFragment.getCheckedImages();
				for (ImageBean img : imgs) {
					selectedPaths.add(img.getPath());
				}
				intentChoose.putStringArrayListExtra(
						"com.ns.zenratec.extra.PHOTO_PATHS", selectedPaths);
				setResult(RESULT_OK, intentChoose);
				finish();
			}
		});
		// With no extra, the label starts as 0 over 2147483647.
		selectLimit = getIntent().getIntExtra("com.ns.zenratec.extra.PHOTO_LIMIT",
				Integer.MAX_VALUE);
		sendText.setText(String.format("发送(%s/%s)", selectedCount, selectLimit));
		// Must run before either fragment is created, because both newInstance calls receive
		// displayOptions, which stays null until this builds it.
		initImageLoader();

		gridFragment = ImageGridFragment.newInstance(displayOptions);
		gridFragment.setGridCallback(this);
		getSupportFragmentManager().addOnBackStackChangedListener(this);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.content, gridFragment).commit();
		// Loader id 0 is destroyed again in onDestroy; its list arrives in onLoadFinished.
		getSupportLoaderManager().initLoader(0, null, this);

		// The pager lives in the pic_content frame, and that frame's visibility decides where
		// showImages and the back handling send things.
		pagerFragment = ImagePagerFragment.newInstance(displayOptions);
		getSupportFragmentManager().beginTransaction().add(R.id.pic_content, pagerFragment)
				.commit();

		pagerFragment.setSelectionListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getSupportLoaderManager().destroyLoader(0);

		getSupportFragmentManager().removeOnBackStackChangedListener(this);
	}

	@Override
	public Loader<ArrayList<ImageBean>> onCreateLoader(int id, Bundle args) {
		return new ImageListLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<ImageBean>> loader,
			ArrayList<ImageBean> data) {
		// data must be non-null. A list delivered again replaces the one shown.
		this.images = new ArrayList<ImageBean>();
		// skip missing or empty files
		for (ImageBean img : data) {
			// File.length() returns 0 both for a missing file and for an empty one, so both are
			// skipped.
			if (new File(img.getPath()).length() > 0)
				this.images.add(img);
		}

		showImages(images);
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<ImageBean>> loader) {
		// Hands null to whichever fragment is current, so the reset loader's list is no longer
		// passed on.
		showImages((ArrayList<ImageBean>) null);

	}

	private void showImages(ArrayList<ImageBean> images) {
		// isShown is true only when the frame and all its ancestors are visible and attached.
		if (contentFrame.isShown())
			pagerFragment.setPagerImages(images, 0, true);
		else
			gridFragment.setGridImages(images);
	}

	@Override
	public void onImageClick(int position) {
		showPager(true, position);
	}

	/**
	 * A grid tap (all true) pages through every loaded image starting at the tapped position;
	 * preview (all false) pages only through the selected images.
	 */
	private void showPager(boolean all, int position) {
		contentFrame.setVisibility(View.VISIBLE);
		cancelText.setVisibility(View.GONE);
		if (all)
			pagerFragment.setPagerImages(images, position, true);
		else
			pagerFragment.setPagerImages(getSelectedImages(), position, all);

		bottomContainer.setVisibility(View.GONE);
	}

	/**
	 * Reads the isSelected flag in load order. images must already be loaded, or this throws.
	 */
	private ArrayList<ImageBean> getSelectedImages() {
		ArrayList<ImageBean> selectedImages = new ArrayList<ImageBean>();
		for (ImageBean img : images) {
			if (img.isSelected())
				selectedImages.add(img);
		}
		return selectedImages;
	}

	@Override
	public boolean selectImage(ImageBean image) {
		boolean result = true;
		// Checked before incrementing, so this path never pushes the count past the limit: with
		// limit 3 and count 3, the toast shows, false is returned, and the image stays unselected.
		if (selectedCount >= this.selectLimit) {
			// show warning
			Toast.makeText(getApplicationContext(), R.string.arrive_limit_count,
					Toast.LENGTH_SHORT).show();
			result = false;
		} else {
			image.setSelected(true);
			selectedCount++;
			updateSendButton();
		}
		return result;
	}

	@Override
	public boolean deselectImage(ImageBean image) {
		boolean result = true;
		image.setSelected(false);
		// Relies on callers passing only images that are already selected; the grid adapter checks
		// isSelected before calling this.
		selectedCount--;
		updateSendButton();
		return result;
	}

	private void updateSendButton() {
		if (selectedCount <= 0) {
			sendText.setEnabled(false);
		} else {
			sendText.setEnabled(true);
		}
		sendText.setText(String.format("发送(%s/%s)", selectedCount, selectLimit));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (android.R.id.home == item.getItemId()) {
			// Home pops one back-stack entry if there is one, and otherwise closes the activity.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
			} else {
				finish();
			}
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackStackChanged() {
		// The bottom bar is hidden whenever any back-stack entry exists.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0)
			bottomContainer.setVisibility(View.GONE);
		else
			bottomContainer.setVisibility(View.VISIBLE);

	}

	private void initImageLoader() {
		// The options are built once per activity instance. The loader configuration is applied
		// only if the process-wide ImageLoader singleton is not yet initialised.
		if (displayOptions == null) {
			DisplayImageOptions.Builder displayBuilder = new DisplayImageOptions.Builder();
			displayBuilder.cacheInMemory(true);
			displayBuilder.cacheOnDisk(true);
			displayBuilder.showImageOnLoading(R.drawable.default_photo);
			displayBuilder.showImageForEmptyUri(R.drawable.default_photo);
			displayBuilder.considerExifParams(true);
			displayBuilder.bitmapConfig(Bitmap.Config.RGB_565);
			displayBuilder.imageScaleType(ImageScaleType.EXACTLY);
			displayBuilder.displayer(new FadeInBitmapDisplayer(300));
			this.displayOptions = displayBuilder.build();
		}

		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
					getApplication());

			builder.memoryCacheSize(calculateCacheSize());
			try {
				// The disk cache holds up to 500 MB in an images subfolder. If creating it throws
				// IOException, the error is printed and initialisation goes on without this
				// setting.
				File cacheDir = new File(getExternalCacheDir() + File.separator
						+ "images");
				builder.diskCache(new LruDiskCache(cacheDir,
						DefaultConfigurationFactory.createFileNameGenerator(),
						500 * 1024 * 1024L));
			} catch (IOException e) {
				e.printStackTrace();
			}
			ImageLoader.getInstance().init(builder.build());
		}
	}

	// room for about three screen-sized ARGB_8888 bitmaps
	private int calculateCacheSize() {
		DisplayMetrics display = this.getResources().getDisplayMetrics();
		int width = display.widthPixels;
		int height = display.heightPixels;
		// 4 bytes per pixel times 3 screens; for example, 1080 x 1920 gives 2,073,600 × 12 =
		// 24,883,200 bytes.
		int maxCacheSize = width * height * 4 * 3;
		return maxCacheSize;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open pager and consumes the event; otherwise the activity
			// finishes and the key still goes to super.
			if (contentFrame.isShown()) {
				contentFrame.setVisibility(View.GONE);
				bottomContainer.setVisibility(View.VISIBLE);
				cancelText.setVisibility(View.VISIBLE);
				return true;
			} else {
				finish();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

}
