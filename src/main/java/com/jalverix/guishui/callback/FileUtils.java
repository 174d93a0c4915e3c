/*
 * Static helpers that locate an "acmegs" cache directory under external storage and trim a
 * trailing cache-busting query from URLs.
 */
package com.jalverix.guishui.callback;

import android.os.Environment;

import java.io.File;

public final class FileUtils {
	
	public static File ensureCacheDir() {
		
		File dirFirstFile = new File(getCachePath());
		if (!dirFirstFile.exists()) {
			dirFirstFile.mkdir();
		}
		return dirFirstFile;
	}
	
	public static String getCachePath() {
		return String.format("%s/acmegs", Environment.getExternalStorageDirectory());
	}
	
	public static String stripCacheBuster(String url) {
		// Cuts at the last "?_=", so "img.png?_=123" becomes "img.png"; a URL without it is
		// returned as given.
		int index = url.lastIndexOf("?_=");
		return (index >= 0) ? url.substring(0, index) : url;
	}
}
