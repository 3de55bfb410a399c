/*
 * Stretches or shortens every scroll this Scroller starts: startScroll takes the fixed duration if
 * one is set, or else the caller's, and multiplies it by the factor.
 */
package com.welbedor.carspaces.ui.widget.carouse;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scroll time can be fixed and scaled, so MyViewPager can slow page changes.
 */
public class ScrollerCustomDuration extends Scroller {

	private double mScrollFactor = 1;
	/**
	 * 0 keeps the duration the caller asks for.
	 */
	private int mDuration = 0;

	public ScrollerCustomDuration(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	/**
	 * @param scrollFactor 滚动时间系数，乘在滚动时长上
	 */
	public void setScrollDurationFactor(double scrollFactor) {
		mScrollFactor = scrollFactor;
	}

	/**
	 * @param duration 滚动时长(毫秒)，0表示使用调用方的时长
	 */
	public void setScrollDuration(int duration) {
		mDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// For example, a caller's 250 ms with factor 3 runs 750 ms; after setScrollDuration(400)
		// it runs 1200 ms, whatever the caller asks for.
		int d = mDuration > 0 ? mDuration : duration;
		super.startScroll(startX, startY, dx, dy, (int) (d * mScrollFactor));
	}
}
