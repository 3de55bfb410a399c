/*
 * Decodes in two passes. The first pass reads only the image size through inJustDecodeBounds,
 * computeSampleSize picks a power-of-two inSampleSize from it, and the second pass decodes the
 * pixels at that reduced size. decodeStream buffers the whole stream so the same bytes can be
 * decoded twice. The drawing helpers build new bitmaps and never draw into their source.
 */
package com.lansanix.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.lansanix.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Decoding and simple drawing helpers. Every method returns null on failure instead of throwing. A
 * null config means ARGB_8888; a width or height of 0 puts no bound on that side.
 */
public class BitmapTools {
	private static final String TAG = "BitmapTools";

	public static Bitmap decodeFile(String path) {
		// Both sizes 0 leave the sample at 1, so the image is decoded at full size.
		return decodeFile(path, null, 0, 0);
	}

	/**
	 * Down-samples by a power of two while the image stays at least width x height.
	 */
	public static Bitmap decodeFile(String path, Bitmap.Config config, int width, int height) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// Reads only the header here, so the size is known before any pixel memory is
			// allocated.
			BitmapFactory.decodeFile(path, opts);
			opts.inSampleSize = computeSampleSize(opts, width, height);
			opts.inJustDecodeBounds = false;
			opts.inPreferredConfig = config == null ? Bitmap.Config.ARGB_8888 : config;
			return BitmapFactory.decodeFile(path, opts);
		} catch (Throwable e) {
			Logger.e(TAG, "decodeFile err:" + e + " path:" + path);
			return null;
		}
	}

	/**
	 * Same as decodeFile, for a stream. The stream is read to its end and closed.
	 */
	public static Bitmap decodeStream(InputStream is, Bitmap.Config config, int width, int height) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[16 * 1024];
			int read;
			// A null stream throws here, and the catch turns that into a null result.
			while ((read = is.read(buf)) != -1) {
				bos.write(buf, 0, read);
			}
			// The encoded bytes are kept in memory because a stream cannot be rewound for the
			// second decode pass.
			byte[] data = bos.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			opts.inSampleSize = computeSampleSize(opts, width, height);
			opts.inJustDecodeBounds = false;
			opts.inPreferredConfig = config == null ? Bitmap.Config.ARGB_8888 : config;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Throwable e) {
			Logger.e(TAG, "decodeStream err:" + e);
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * The centre square of src, scaled to diameter x diameter and cut to a circle. A diameter of 0
	 * or less keeps the source's shorter side.
	 */
	public static Bitmap createCircleImage(Bitmap src, int diameter) {
		if (src == null) {
			return null;
		}
		// side is the shorter edge, so the crop is the largest centred square.
		int side = Math.min(src.getWidth(), src.getHeight());
		if (diameter <= 0) {
			diameter = side;
		}
		Bitmap out = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// The circle is drawn first as a mask. SRC_IN then keeps bitmap pixels only where the
		// circle has alpha, so the corners stay transparent.
		canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Integer halving centres the crop; a 300x200 source gives side 200, left 50 and top 0.
		int left = (src.getWidth() - side) / 2;
		int top = (src.getHeight() - side) / 2;
		// The cropped square is scaled onto the whole output; with diameter 100 and side 200, it
		// is halved.
		canvas.drawBitmap(src, new Rect(left, top, left + side, top + side), new Rect(0, 0, diameter, diameter), paint);
		return out;
	}

	/**
	 * A copy of src scaled to width x height; src itself when a size is not positive.
	 */
	public static Bitmap createBitmap(Bitmap src, int width, int height) {
		if (src == null || width <= 0 || height <= 0) {
			return src;
		}
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	/**
	 * Keeps doubling the sample while one more halving still leaves each bounded side at or above
	 * its target. For a 4000x3000 image and 500x500, sample 2 gives 2000x1500 and sample 4 gives
	 * 1000x750. Sample 8 would give a height of 375, below 500, so the method returns 4.
	 */
	private static int computeSampleSize(BitmapFactory.Options opts, int width, int height) {
		int sample = 1;
		if (width <= 0 && height <= 0) {
			return sample;
		}
		while ((width <= 0 || opts.outWidth / (sample * 2) >= width)
				&& (height <= 0 || opts.outHeight / (sample * 2) >= height)) {
			sample *= 2;
		}
		return sample;
	}
}
