/*
 * Adapts the infinite indicator's image-loader interface to the Universal Image Loader singleton,
 * which create initializes once with default settings before it returns a loader.
 */
package com.jalverix.guishui.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The home banner's page loader: hands each page's image URL (or drawable id) to Universal Image
 * Loader.
 */
public class UniversalImageLoader implements cn.lightsky.infiniteindicator.loader.ImageLoader {

    public static UniversalImageLoader create(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return new UniversalImageLoader();
    }

    @Override
    public void load(Context context, ImageView targetView, Object res) {
        // An Integer is taken as a drawable resource id, and any other value is turned into a
        // string with String.valueOf and loaded as an image URI.
        if (res instanceof Integer) {
            targetView.setImageResource((Integer) res);
        } else {
            ImageLoader.getInstance().displayImage(String.valueOf(res), targetView);
        }
    }
}
