/*
 * Builds a tabbed page: an indicator title bar sits above a ViewPager whose pages come from the
 * subclass's buildFragments(). AbsTitleFragment calls buildTitleWidget before createView, so
 * titleWidget already exists when createView adds the tab titles. Tabs and pager stay in step in
 * both directions: tapping a title selects its page, and once a swipe settles, the title highlight
 * moves to the current page.
 */
package com.welbedor.carspaces.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.widget.IndicatorTitleWidget;
import com.welbedor.utils.UITools;

import java.util.ArrayList;
import java.util.List;

/**
 * 子类通过buildFragments()实现Fragment列表的构建，
 * 列表的绘制由程序自动实现，这个Fragment必须要是AbsTitleFragment的子类
 */
public abstract class AbsTabFragment extends AbsTitleFragment {

	// view
	private IndicatorTitleWidget titleWidget;
	private ViewPager viewPager;

	@Override
	protected View buildTitleWidget() {
		// Returning null here means no title bar is added. createView returns early in the same
		// case, so titleWidget is never used.
		if (UITools.isContextFinish(getActivity())) {
			return null;
		}
		titleWidget = new IndicatorTitleWidget(getActivity());
		return titleWidget;
	}

	@Override
	protected void createView() {
		if (UITools.isContextFinish(getActivity())) {
			return;
		}
		viewPager = new ViewPager(getActivity());
		// A fixed id gives the pager a stable container id, which FragmentPagerAdapter uses to
		// build the tags of its page fragments.
		viewPager.setId(R.id.abs_tab_fragment_view_pager);
		viewPager.setOnPageChangeListener(mPageChangeListener);

		setContent(viewPager);

		// Titles are added from frgs in list order, so title index i maps to pager page i.
		List<AbsTitleFragment> frgs = buildFragments();
		IAdapter adapter = new IAdapter(getFragmentManager());
		adapter.setItems(buildFragments());
		viewPager.setAdapter(adapter);

		// With no fragments the pager stays empty, and no titles or click listener are registered.
		if (frgs == null || frgs.size() == 0) {
			return;
		}
		// 构建所有的title
		for (int i = 0; i < frgs.size(); i++) {
			titleWidget.addItem(i, frgs.get(i).getTitle());
		}
		titleWidget.setOnEventListener(mIndicatorEventListener);
		// Highlights the first title to match page 0, which the pager shows first.
		titleWidget.refreshTitleState(0);

	}

	protected abstract List<AbsTitleFragment> buildFragments();

	private class IAdapter extends FragmentPagerAdapter {

		List<AbsTitleFragment> items = new ArrayList<AbsTitleFragment>();

		public IAdapter(FragmentManager fm) {
			super(fm);
			// These two default pages last only until setItems replaces the list. A null or empty
			// list leaves the adapter with no pages at all.
			items.add(new TransactionDetailsFragment());
			items.add(new WithdrawalsDetailsFragment());
		}

		public void setItems(List<AbsTitleFragment> items) {
			if (items == null || items.size() == 0) {
				this.items.clear();
				notifyDataSetChanged();
			} else {
				this.items.clear();
				this.items.addAll(items);
				notifyDataSetChanged();
			}
		}

		public String getTitle(int position) {
			return items.get(position).getTitle();
		}

		@Override
		public Fragment getItem(int position) {

			return items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Refreshing on idle, not in onPageSelected, moves the highlight once, after the swipe
			// or programmatic scroll has settled.
			if (state == ViewPager.SCROLL_STATE_IDLE) {

				int index = viewPager.getCurrentItem();
				titleWidget.refreshTitleState(index);
			}
		}
	};
	private IndicatorTitleWidget.OnEventListener mIndicatorEventListener = new IndicatorTitleWidget.OnEventListener() {

		@Override
		public void onClick(int position) {
			// This change of page reaches mPageChangeListener, which updates the highlight when
			// scrolling stops.
			viewPager.setCurrentItem(position);

		}
	};
}
