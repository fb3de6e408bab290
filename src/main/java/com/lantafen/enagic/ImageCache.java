package com.lantafen.enagic;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Memory cache of downloaded images by URL; DownloadImageTask fills it, ItemActivity clears it.
 */
public class ImageCache {

	/**
	 * The map is static, so images survive across screens until clearCache; it has no size limit.
	 */
	private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	/**
	 * Synchronized because the cache is filled and cleared from different threads.
	 */
	public static synchronized Bitmap getImage(String url) {
		return cache.get(url);
	}

	public static synchronized void setImage(String url, Bitmap image) {
		cache.put(url, image);
	}

	public static synchronized void clearCache() {
		cache.clear();
	}
}
