/*
 * Describes one image request: its URL, callback, optional target size and pixel format, plus a
 * caller tag. process is a bit set of PROCESS_* flags that the loader's worker reads. The size and
 * format setters switch their own flag on, while rounding has to be set through setProcess.
 * Example: setScaledWidth(200) then setOutPixelFormat(RGB_565) leaves process as 0x2|0x4 = 6.
 */
package com.lansanix.bitmap;

import android.graphics.Bitmap;

public class ImageTask extends AbsImageTask {
	public static final int PROCESS_ROUNDED = 0x1;
	public static final int PROCESS_SCALE = 0x2;
	public static final int PROCESS_RESAMPLE_PIXEL = 0x4;
	protected String uri;
	protected ImageLoaderEnigne.LoadImageSuccess listener;
	protected int scaledWidth, scaledHeight;
	protected int process;

	/**
	 * Caller data that travels with the task to the callback; the loader never reads it.
	 */
	private Object tag;

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public ImageLoaderEnigne.LoadImageSuccess getListener() {
		return listener;
	}

	public void setListener(ImageLoaderEnigne.LoadImageSuccess listener) {
		this.listener = listener;
	}

	public int getProcess() {
		return process;
	}

	/**
	 * Replaces the whole bit set, including flags already turned on by the size or format setters,
	 * so call it first or OR those bits in.
	 */
	public void setProcess(int process) {
		this.process = process;
	}

	public String getUrl() {
		return uri;
	}

	public void setUrl(String url) {
		this.uri = url;
	}

	private Bitmap.Config outPixelFormat;

	public Bitmap.Config getOutPixelFormat() {
		return outPixelFormat;
	}

	public void setOutPixelFormat(Bitmap.Config pixelFormat) {
		process |= PROCESS_RESAMPLE_PIXEL;
		this.outPixelFormat = pixelFormat;
	}

	public int getScaledHeight() {
		return scaledHeight;
	}

	public void setScaledHeight(int scaledHeight) {
		process |= PROCESS_SCALE;
		this.scaledHeight = scaledHeight;
	}

	public int getScaledWidth() {
		return scaledWidth;
	}

	/**
	 * Setting only the width still turns scaling on, with the height left at 0.
	 */
	public void setScaledWidth(int scaledWidth) {
		process |= PROCESS_SCALE;
		this.scaledWidth = scaledWidth;
	}

}
