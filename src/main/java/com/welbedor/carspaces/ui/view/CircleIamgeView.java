/*
 * Image view that loads a remote image through the shared ImageLoaderEnigne and shows it clipped
 * to a circle, either as its content or as its background. Both load methods queue an ImageTask
 * with the requested URL and size. Each listener passes the bitmap and the task's scaled height to
 * BitmapTools.createCircleImage.
 */
package com.welbedor.carspaces.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lansanix.bitmap.BitmapTools;
import com.lansanix.bitmap.ImageLoaderEnigne;
import com.lansanix.bitmap.ImageTask;
import com.lansanix.utils.Logger;

public class CircleIamgeView extends ImageView {

	public CircleIamgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CircleIamgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleIamgeView(Context context) {
		super(context);
		init();
	}

	private void init() {
		this.setScaleType(ScaleType.CENTER_CROP);
	}

	public void load(String url, int width, int height) {
		Logger.i("--->UN load image (需求大小) :  " + width + ", height :" + height);
		ImageTask task = new ImageTask();
		task.setUrl(url);
		task.setProcess(7);
		task.setScaledWidth(width);
		task.setScaledHeight(height);
		// Every load call shares the one mLoadImageSuccess listener; the height it uses is read
		// from the task handed back with the bitmap, not from this call's arguments.
		task.setListener(mLoadImageSuccess);
		ImageLoaderEnigne.getInstance().addHighTask(task);
	}

	public void loadBkg(String url, int width, int height) {
		Logger.i("--->UN load image (需求大小) :  " + width + ", height :" + height);
		ImageTask task = new ImageTask();
		task.setUrl(url);
		task.setProcess(7);
		task.setScaledWidth(width);
		task.setScaledHeight(height);
		task.setListener(new ImageLoaderEnigne.LoadImageSuccess() {

			@Override
			public void loadSucess(Bitmap bit, ImageTask task) {
				if (bit != null) {
					CircleIamgeView.this.setBackgroundDrawable(new BitmapDrawable(BitmapTools.createCircleImage(bit, task.getScaledHeight())));
					
				}
			}

		});
		ImageLoaderEnigne.getInstance().addHighTask(task);
	}

	private ImageLoaderEnigne.LoadImageSuccess mLoadImageSuccess = new ImageLoaderEnigne.LoadImageSuccess() {

		@Override
		public void loadSucess(Bitmap bit, ImageTask task) {
			// A null bitmap is ignored, so the previous image stays; unlike AsyncLoaderIamgeView
			// there is no fallback resource.
			if (bit != null) {
				CircleIamgeView.this.setImageBitmap(BitmapTools.createCircleImage(bit, task.getScaledHeight()));
			}
		}
	};

}
