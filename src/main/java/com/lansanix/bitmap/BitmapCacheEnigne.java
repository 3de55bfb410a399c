/*
 * Keeps one shared, size-bounded memory cache of bitmaps keyed by string. getInstance creates the
 * single instance on first use, and init must run with a Context before any add or get, because
 * mMemoryCache stays null until then. init sizes an LruCache by the app's memory class and weighs
 * each bitmap by its pixel bytes, so the least recently used entries are evicted once the byte
 * total passes the limit.
 */
package com.lansanix.bitmap;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.lansanix.utils.Logger;

public class BitmapCacheEnigne {

	// 单例模式
	private static final String TAG = "BitmapCacheEnigne";
	private static BitmapCacheEnigne mPosterCache = null;
	// 内存缓存
	private LruCache<String, Bitmap> mMemoryCache;
	// 判断是否经过初始化
	private boolean isInit = false;

	/**
	 * Synchronized, so threads calling this at the same time on first use all get the same
	 * instance.
	 */
	public static synchronized BitmapCacheEnigne getInstance() {
		if (mPosterCache == null) {
			mPosterCache = new BitmapCacheEnigne();
		}
		return mPosterCache;
	}

	private BitmapCacheEnigne() {

	}

	public void init(Context context) {
		// The guard turns later calls into no-ops, so the first Context passed fixes the capacity
		// for the life of the process.
		if (!isInit) {
			isInit = true;
			// 初始化LruCache
			final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			// 缓存大小为应用可用内存(memClass MB)的1/8,以字节为单位
			final int maxMemory = 1024 * 1024 * memClass;
			final int cacheSize = maxMemory / 8;
			// Capacity is in bytes because sizeOf returns bytes. For example, a memClass of 64
			// gives 1024 * 1024 * 64 / 8 = 8,388,608 bytes, and a 100x100 ARGB_8888 bitmap costs 400
			// * 100 = 40,000 bytes.
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize)
			{ // cacheSize 内存缓存大小,根据手机类型进行相应调整
				@Override
				protected int sizeOf(String key, Bitmap bitmap)
				{
					// Measured in bytes
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};

		}
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The lookup runs first, so an entry already stored under the key is kept and the new
		// bitmap is dropped; null bitmaps are ignored because LruCache rejects null values.
		Bitmap temp = getBitmapFromMemCache(key);
		if (temp == null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
			Logger.d(TAG, "mMemoryCache.size:" + mMemoryCache.size() + "/" + mMemoryCache.maxSize());
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		// Returns null on a miss, and a hit marks the entry as most recently used.
		return mMemoryCache.get(key);
	}


}
