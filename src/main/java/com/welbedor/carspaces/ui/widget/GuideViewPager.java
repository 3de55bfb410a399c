/*
 * Shows three full-screen guide images in a swipeable pager, followed by an empty fourth page, and
 * removes itself once the user settles on that last page. The adapter decodes the images from
 * assets when the widget is built and keeps them in the bitmaps array. On reaching the final page
 * the widget takes itself out of its parent, recycles the bitmaps, drops the array and signals end
 * through OnEventListener.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.lansanix.bitmap.BitmapTools;
import com.welbedor.carspaces.ui.widget.carouse.BasePagerAdapter;
import com.welbedor.carspaces.ui.widget.carouse.MyViewPager;
import com.welbedor.utils.UITools;

public class GuideViewPager extends FrameLayout {

	private MyViewPager viewPager;
	private CustomAdapter adapter;
	/**
	 * Holds the decoded guide bitmaps so they can be recycled on removal; it is set to null after
	 * that.
	 */
	private Bitmap[] bitmaps = new Bitmap[3];

	public GuideViewPager(Context context) {
		super(context);
		initViews();
	}

	public GuideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		viewPager = new MyViewPager(getContext());
		adapter = new CustomAdapter();
		viewPager.setAdapter(adapter);
		adapter.refreshItems();
		viewPager.setOnPageChangeListener(mPageChangeListener);
		addView(viewPager, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Removal waits until the swipe has settled.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				int index = viewPager.getCurrentItem();
				// With all three images loaded the count is 4, so settling on index 3, the blank
				// page, triggers the exit.
				if (index == adapter.getCount() - 1) {
					ViewParent parent = getParent();
					if (parent instanceof ViewGroup) {
						ViewGroup group = (ViewGroup) parent;
						group.removeView(GuideViewPager.this);
						
						for (Bitmap bmp : bitmaps) {
							bmp.recycle();
						}
						bitmaps = null;
						System.gc(); 
					}
					
					// end is reported even when the parent is not a ViewGroup and the widget stays
					// in place.
					if (mOnEventListener != null) {
						mOnEventListener.end();
					}
				}
			}
		}
	};
	
	private OnEventListener mOnEventListener;
	public void setOnEventListener(OnEventListener l){
		mOnEventListener = l;
	}

	public interface OnEventListener{
		/**
		 * 结束事件
		 */
		public void end();
	}
	
	
	private class CustomAdapter extends BasePagerAdapter {
		public void refreshItems() {
			try {
				
				for (int i = 0; i < 3; i++) {
					View view = new View(getContext());
					// Reads app_guide1.png to app_guide3.png in turn, passing the screen width and
					// height to the decoder.
					Bitmap bmp = BitmapTools.decodeStream(getContext().getAssets().open("app_guide"+(i+1)+".png"), null, UITools.SCREEN_WIDTH, UITools.SCREEN_HEIGHT);
					bitmaps[i] = bmp;
					view.setBackgroundDrawable(new BitmapDrawable(bmp));
					mListViews.add(view);
				}
				
				
				// The trailing blank page gives the user something to swipe onto from the last
				// image.
				View view = new View(getContext());
				mListViews.add(view);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}

	}
}
