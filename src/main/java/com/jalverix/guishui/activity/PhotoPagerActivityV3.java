/*
 * Full-screen image viewer. The caller passes a list of image paths or URLs, a start index, a
 * source rectangle and a picType, and each page loads one image with ImageLoader into a
 * PinchImageView. On open, the pager scales up from the caller's rectangle while the background
 * fades in. A tap or Back finishes with RESULT_OK and carries the same list back. A long press
 * opens a menu built from picType, where saving downloads an http(s) image through JobScheduler.
 * The position field follows the visible page and is shared by the page listener and the save
 * action.
 */
package com.jalverix.guishui.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalverix.guishui.R;
import com.jalverix.guishui.callback.JobScheduler;
import com.jalverix.guishui.net.request.CancellableTask;
import com.jalverix.guishui.util.log.Logger;
import com.jalverix.guishui.util.DpUtils;
import com.jalverix.guishui.util.CommonAdapter;
import com.jalverix.guishui.util.AppUtils;
import com.jalverix.guishui.view.PinchImageView;
import com.jalverix.guishui.view.PinchImageViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 大图浏览
 */
public class PhotoPagerActivityV3 extends Activity {

    private static Logger logger = Logger.getLogger(PhotoPagerActivityV3.class);

    private Context context;
    private CommonAdapter<String> menuAdapter;         // 菜单
    private ArrayList<String> menuItems = new ArrayList<>();     // 菜单列表

    /**
     * May be null when the caller sends no array; getCount then reports zero pages.
     */
    private ArrayList<String> imageUrls = null;                // 上一页面传递进来的照片路径
    /**
     * Index of the page on screen, first from the intent and then from onPageSelected; saveImage
     * reads it.
     */
    private int position = 0;                           // 上一页面传递进来的数据(默认位置)
    /**
     * Overwritten by every instantiateItem call, so it names the last page built, not always the
     * one on screen.
     */
    private String currentUrl = "";                     // 当前的的URL

    private int type;

    /**
     * Picks the long-press menu: 0 gives save only, 1 gives forward and save, and any other value
     * (default -1) gives an empty menu.
     */
    private int picType;

    private int loadingPosition;

    private PinchImageViewPager pager;
    private PhotoPagerAdapter adapter;

    /**
     * Bounds of the thumbnail the viewer opens from; playScaleAnimation reads its centre, so the
     * caller must supply the rect extra.
     */
    private Rect originRect; //向上传递过来的原点
    private int originWidth;
    private int originHeight;

    private View background;
    private ObjectAnimator alphaAnimator;
    private ScaleAnimation scaleAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        originRect = getIntent().getParcelableExtra("rect");
        // 101 is used when the caller sends no size.
        originWidth = getIntent().getIntExtra("width", 101);
        originHeight = getIntent().getIntExtra("height", 101);

        setContentView(R.layout.act_photopagerv3);

        context = this;

        // Registered with the activity itself, so onEvent receives String events until onDestroy
        // unregisters it.
        EventBus.getDefault().register(context);

        imageUrls = getIntent().getStringArrayListExtra("array");
        position = getIntent().getIntExtra("position", 0);
        type = getIntent().getIntExtra("type", 0);
        picType = getIntent().getIntExtra("picType", -1);

        // initViews finds the pager, starts the entry animation and fills the menu. It must run
        // after originRect and picType are read and before the adapter is attached.
        initViews(originWidth, originHeight);
        adapter = new PhotoPagerAdapter();
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new PinchImageViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the activity's position in step with swipes, so saving acts on the visible
                // image.
                PhotoPagerActivityV3.this.position = position;
                logger.debug("onPageSelected------>%s", position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                logger.debug("onPageScrolled------>%s", position);

            }


            @Override
            public void onPageScrollStateChanged(int state) {
                logger.debug("onPageScrollStateChanged------>%s", state);
            }
        });
        // Shows the caller's chosen image first.
        pager.setCurrentItem(position);
    }

    private void saveImage() {
        // The scheme is the text before the first colon, for example https from an https URL.
        // Local paths have no such scheme, so nothing is downloaded for them.
        String protocol = imageUrls.get(position).split(":")[0];
        if ("http".equals(protocol) || "https".equals(protocol)) {
            CancellableTask runnable = new CancellableTask() {
                @Override
                protected void doWork() throws Exception {
                    AppUtils.downloadImage(PhotoPagerActivityV3.this, imageUrls.get(position));
                }
            };
            // The download is handed to JobScheduler instead of running inside the menu click.
            JobScheduler.getInstance().submit(runnable);
        }
    }

    private void initViews(int width, int height) {
        pager = findViewById(R.id.photoPager);
        background = findViewById(R.id.background);

        playScaleAnimation(width, height, true);
        if (picType == 0) {
            menuItems.add("保存到手机");
        } else if (picType == 1) {
            menuItems.add("转发");
            menuItems.add("保存到手机");
        }
    }


    private void playScaleAnimation(int width, int height, boolean isIn) {
        float widthScale = width / AppUtils.getScreenWidth(this);
        float heightScale = height / AppUtils.getScreenHeight(this);
        int centerX = originRect.centerX();
        // When isIn is true, the pager scales from the thumbnail's size up to full size around the
        // thumbnail's centre and the background fades in; otherwise it scales back down.
        if (isIn) {
            scaleAnimation = new ScaleAnimation(widthScale, 1, heightScale, 1, centerX, originRect.centerY());
            alphaAnimator = ObjectAnimator.ofFloat(background, "alpha", 0.0f, 1.0f);
        } else {
            scaleAnimation = new ScaleAnimation(1, widthScale, 1, heightScale, centerX, originRect.centerY());
        }
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Both animations last 350 ms, so the zoom and the fade end together.
        scaleAnimation.setDuration(350);
        alphaAnimator.setDuration(350);
        alphaAnimator.start();
        pager.startAnimation(scaleAnimation);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same result path as tapping the image.
        finishWithResult();
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // Returns the list unchanged under this extra key; the caller must read the same key.
        intent.putStringArrayListExtra("com.ns.zenratec.extra.PHOTO_PATHS", imageUrls);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Any String posted on EventBus while this activity is registered shows as a short toast on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        Toast.makeText(this, event, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(context);
    }

    public class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // 返回可滑动的VIew的数量
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever notifyDataSetChanged is
            // called, instead of keeping pages it already holds.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // Inflated without a parent; it is added to the collection at the end and returned as
            // the page key.
            View view = getLayoutInflater().inflate(R.layout.item_pager_photo, null);
            final PinchImageView iv = view.findViewById(R.id.image);
            iv.setAlpha(1f);

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult();
                }
            });
            iv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMenuDialog();
                    // Returning false leaves the long press unconsumed after the menu is opened.
                    return false;
                }
            });

            final ProgressBar loading = view.findViewById(R.id.loading);

            String protocol = imageUrls.get(position).split(":")[0];
            if ("http".equals(protocol) || "https".equals(protocol)) {
                currentUrl = imageUrls.get(position);
            } else {
                currentUrl = "file://" + imageUrls.get(position);
            }
            loadingPosition = position;
            // Only an empty URI shows the loading image; the progress bar covers the time a load
            // is in flight.
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.loading).build();
            // Each of the three end callbacks (failed, complete, cancelled) hides the spinner, so
            // it does not stay visible after loading stops.
            ImageLoader.getInstance().displayImage(currentUrl, iv, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    loading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    loading.setVisibility(View.GONE);
                }
            });
            collection.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the key and the view are the same
            // object.
            return view.equals(object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Each time a page becomes primary, its image gets reset() and becomes the pager's
            // main pinch view, so a page starts from its reset state when it comes back into view.
            PinchImageView iv = (PinchImageView) ((View) object).findViewById(R.id.image);
            iv.reset();
            pager.setMainPinchImageView(iv);
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Removes the view that instantiateItem added to the collection.
            collection.removeView((View) view);
        }
    }

    private void showMenuDialog() {
        // A new dialog and adapter are built on every long press, over the same menuItems list.
        final Dialog dialog = new Dialog(context, R.style.dialogStyle);
        View view = getLayoutInflater().inflate(R.layout.view_alertdialog, null);
        ListView listview = view.findViewById(R.id.listview);
        // The title and divider are hidden so only the list of actions shows.
        view.findViewById(R.id.title).setVisibility(View.GONE);
        view.findViewById(R.id.line).setVisibility(View.GONE);

        menuAdapter = new CommonAdapter<String>(context, menuItems, R.layout.view_textview_simple) {

            @Override
            public void convert(com.jalverix.guishui.util.ViewHolder helper, final String menuItem, int position) {
                helper.setText(R.id.tv_item, menuItem);
                helper.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Selecting 保存到手机 calls saveImage; any pick then closes the dialog.
                        switch (menuItem) {
                            case "保存到手机":
                                saveImage();
                                break;
                            case "定位到聊天位置":
                                break;
                            case "转发":
                                break;
                            case "收藏":
                                break;
                        }
                        dialog.dismiss();
                    }
                });
            }
        };
        listview.setAdapter(menuAdapter);
        dialog.setContentView(view);
        dialog.show();
        // After show(), once the dialog window exists, the width is set to 260 dp converted to
        // pixels and the height wraps the list.
        android.view.WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        attr.width = DpUtils.dp2px(this, 260.0F);
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attr);

    }
}
