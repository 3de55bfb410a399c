/*
 * Pages a ViewPager through a list of ready-made views: instantiateItem adds the view at a
 * position to the container and returns that same view as the page's key, isViewFromObject matches
 * a page to its key by identity, and destroyItem takes the view out again.
 */
package com.welbedor.carspaces.ui.widget.carouse;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 以View列表为页面的PagerAdapter。子类填充mListViews后调用notifyDataSetChanged。
 */
public class BasePagerAdapter extends PagerAdapter {

	protected List<View> mListViews = new ArrayList<View>();

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		// A view can have only one parent, so a view still in the container must not be added
		// again; destroyItem removing it keeps that true.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The list may already hold new views, so the page's own view is removed.
		container.removeView((View) object);
	}

	/**
	 * Every page counts as changed, so notifyDataSetChanged also rebuilds pages after the list
	 * was cleared and refilled.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
