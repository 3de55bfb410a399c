/*
 * An ImageTask that sets the loaded bitmap as a View's background, using the view's current size
 * as the scale target.
 */
package com.lansanix.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class ImageTask2ViewBkg extends ImageTask {
	private View view = null;
	private ImageLoaderEnigne.LoadImageSuccess listener = new ImageLoaderEnigne.LoadImageSuccess() {

		@Override
		public void loadSucess(Bitmap bit, ImageTask task) {
			if (view != null) {
				view.setBackground(new BitmapDrawable(bit));
			}
		}
	};

	public ImageTask2ViewBkg(View v, String uri) {
		view = v;
		this.uri = uri;
		// Before layout, getWidth and getHeight return 0, so the scale flag is set with a 0x0
		// target.
		this.setScaledWidth(v.getWidth());
		this.setScaledHeight(v.getHeight());
		this.setListener(listener);
	}

}
