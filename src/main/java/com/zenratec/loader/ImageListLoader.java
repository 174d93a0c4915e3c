/*
 * Collects the file path of every external image in MediaStore, newest first, as ImageBeans. The
 * loader framework calls onStartLoading, which forces one background load, and loadInBackground
 * runs the query off the main thread.
 */
package com.zenratec.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;

import com.zenratec.model.ImageBean;

import java.util.ArrayList;

/**
 * Reads the device's images from MediaStore on a worker thread, newest first. Loads once: the
 * caller shows each delivered list in place of the last.
 */
public class ImageListLoader extends AsyncTaskLoader<ArrayList<ImageBean>> {
	private boolean loaded = false;

	public ImageListLoader(Context context) {
		super(context);
	}

	@Override
	protected void onStartLoading() {
		// The flag is set before forceLoad, so a later onStartLoading, such as after a restart,
		// starts no second query.
		if (!loaded) {
			loaded = true;
			forceLoad();
		}
	}

	@Override
	public ArrayList<ImageBean> loadInBackground() {
		ArrayList<ImageBean> images = new ArrayList<ImageBean>();
		Cursor cursor = getContext().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor yields an empty list instead of an exception.
		if (cursor != null) {
			while (cursor.moveToNext())
				images.add(new ImageBean(cursor.getString(0)));
			cursor.close();
		}
		return images;
	}
}
