/*
 * Image view that fetches a remote image through the shared ImageLoaderEnigne and shows it
 * center-cropped as its content, or with loadBkg as its background. Both methods queue the same
 * kind of ImageTask built from a URL and a requested size, and they differ only in the listener.
 * The last resource id given to setImageResource is kept so that a failed load can fall back to
 * it.
 */
package com.welbedor.carspaces.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lansanix.bitmap.ImageLoaderEnigne;
import com.lansanix.bitmap.ImageTask;
import com.lansanix.utils.Logger;

public class AsyncLoaderIamgeView extends ImageView {

	public AsyncLoaderIamgeView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AsyncLoaderIamgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AsyncLoaderIamgeView(Context context) {
		super(context);
		init();
	}
	
	
	private void init() {
		this.setScaleType(ScaleType.CENTER_CROP);
	}
	
	// 最近一次设置的资源图片，加载失败时恢复显示
	private int defId;
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Recorded after the super call; a failed load calls this method again with the same id,
		// which leaves defId unchanged.
		defId=resId;
	}
	
	public void load( String url,int width,int height){
		Logger.i("--->UN load image (需求大小) :  "+width+", height :"+height);
		ImageTask task = new ImageTask();
		task.setUrl(url);
		task.setProcess(7);
		task.setScaledWidth(width);
		task.setScaledHeight(height);

		task.setListener(new ImageLoaderEnigne.LoadImageSuccess() {

			@Override
			public void loadSucess(Bitmap bit, ImageTask task) {
				if (bit != null) {
					AsyncLoaderIamgeView.this.setImageBitmap(bit);
				} else {
					AsyncLoaderIamgeView.this.setImageResource(defId);
				}
			}

		});

		ImageLoaderEnigne.getInstance().addHighTask(task);
	}
	 
	public void loadBkg( String url,int width,int height){
		Logger.i("--->UN load image (需求大小) :  "+width+", height :"+height);
		ImageTask task = new ImageTask();
		task.setUrl(url);
		task.setProcess(7);
		task.setScaledWidth(width);
		task.setScaledHeight(height);

		task.setListener(new ImageLoaderEnigne.LoadImageSuccess() {

			@Override
			public void loadSucess(Bitmap bit, ImageTask task) {
				// Unlike load, a null bitmap leaves the current background as it is.
				if (bit != null) {
					AsyncLoaderIamgeView.this.setBackgroundDrawable(new BitmapDrawable(bit));
				}
			}

		});

		ImageLoaderEnigne.getInstance().addHighTask(task);
	}

}
