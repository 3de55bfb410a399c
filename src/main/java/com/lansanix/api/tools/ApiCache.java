/*
 * Stores reply bodies on disk with an expiry time. updateCache writes an 8-byte big-endian expiry
 * in milliseconds followed by the raw bytes. getCachedData reads that long back, deletes the file
 * once it has passed, and otherwise returns the rest of the file. Both go through getCacheFile, so
 * one key always reaches one file and a second write replaces the first.
 */
package com.lansanix.api.tools;

import com.lansanix.logic.GlobalVariable;
import com.lansanix.utils.GeneralUtils;
import com.lansanix.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Replies kept in GlobalVariable's API cache folder, one file per key (named by its MD5). Each file
 * starts with its expiry time in ms, then the body.
 */
public class ApiCache {
	private static final String TAG = "ApiCache";

	/**
	 * The cached body, or null when absent, expired or unreadable.
	 */
	public static byte[] getCachedData(String key) {
		File file = getCacheFile(key);
		if (file == null || !file.exists()) {
			return null;
		}
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(new FileInputStream(file));
			// An expiry equal to now still counts as valid. The stream is closed and set to null
			// before the delete, so the finally block does not close it again.
			if (dis.readLong() < System.currentTimeMillis()) {
				dis.close();
				dis = null;
				file.delete();
				return null;
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8 * 1024];
			int read;
			while ((read = dis.read(buf)) != -1) {
				bos.write(buf, 0, read);
			}
			return bos.toByteArray();
		} catch (Exception e) {
			Logger.e(TAG, "getCachedData err:" + e);
			return null;
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Keeps data for life seconds.
	 */
	public static void updateCache(String key, byte[] data, int life) {
		File file = getCacheFile(key);
		// A life of 0 or less stores nothing, which matches AbsApiTask's default of 0.
		if (file == null || data == null || life <= 0) {
			return;
		}
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(new FileOutputStream(file));
			// life * 1000L is computed as a long, so large lives do not overflow int; a life of 60
			// written at time T stores T + 60000.
			dos.writeLong(System.currentTimeMillis() + life * 1000L);
			dos.write(data);
		} catch (Exception e) {
			Logger.e(TAG, "updateCache err:" + e);
			// Removes a partly written file, so a later read never returns a truncated body.
			file.delete();
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}

	private static File getCacheFile(String key) {
		String dir = GlobalVariable.getInstance().getApiCachePath();
		// With no cache folder set, every lookup returns null and every store is skipped.
		if (key == null || dir == null) {
			return null;
		}
		return new File(dir, GeneralUtils.MD5(key));
	}
}
