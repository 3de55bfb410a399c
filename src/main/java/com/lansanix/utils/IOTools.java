/*
 * File helpers that each open one stream, do one job and close it in finally through the quiet
 * close helper. They report failure by returning null or false and writing a log line, never by
 * throwing. readObject returns null when the file is missing, truncated or not a serialized
 * stream.
 */
package com.lansanix.utils;

import android.graphics.Bitmap;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class IOTools {
	private static final String TAG = "IOTools";

	/**
	 * Reads one Java-serialized object; null on any failure.
	 */
	public static Object readObject(File file) {
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(file));
			return ois.readObject();
		} catch (Exception e) {
			Logger.e(TAG, "readObject err:" + e + " file:" + file);
			return null;
		} finally {
			close(ois);
		}
	}

	/**
	 * Writes one Java-serialized object over the file; false on any failure.
	 */
	public static boolean writeObject(File file, Object obj) {
		ObjectOutputStream oos = null;
		try {
			// FileOutputStream truncates an existing file first, so a write that fails partway can
			// leave it partial or empty.
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(obj);
			oos.flush();
			return true;
		} catch (Exception e) {
			Logger.e(TAG, "writeObject err:" + e + " file:" + file);
			return false;
		} finally {
			close(oos);
		}
	}

	/**
	 * Deletes the files directly in dir last modified before time (ms since the epoch).
	 */
	public static void deletePathFilesOldFile(String dir, long time) {
		if (dir == null || dir.length() == 0) {
			return;
		}
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile() && f.lastModified() < time) {
				// The result of delete is ignored; subdirectories fail isFile and are neither
				// deleted nor searched.
				f.delete();
			}
		}
	}

	/**
	 * Saves the bitmap as a JPEG; false if bmp is null or writing fails.
	 */
	public static boolean writeBitmap2JPG(File file, Bitmap bmp) {
		if (bmp == null) {
			return false;
		}
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			// Quality is 90 out of 100; compress returns false when encoding fails, and that value
			// goes straight to the caller.
			return bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
		} catch (Exception e) {
			Logger.e(TAG, "writeBitmap2JPG err:" + e + " file:" + file);
			return false;
		} finally {
			close(os);
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}
}
