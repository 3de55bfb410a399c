/*
 * Wraps a swipe list view so that each of its constructors installs one listener, which counts
 * opened rows and turns front-view clicks either into closing those rows or into a call to the
 * registered OnSwipeEventListener. The open count lives only inside that listener. Opens raise it,
 * closes lower it but never below zero, and clicks reset it.
 */
package com.beldatia;

import android.content.Context;
import android.util.AttributeSet;

import com.welbedor.utils.UITools;

/**
 * 自定义的划出listview
 * 
 * */
public class CustomSwipeListView extends SwipeListView {

	public CustomSwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomSwipeListView(Context context, int backViewId, int swipeId) {
		super(context, backViewId, swipeId);
		init();
	}

	private void init() {

		float topOffset = UITools.XH(2);
		this.setFirstTopOffset(topOffset);

		this.setSwipeListViewListener(new BaseSwipeListViewListener() {

			// Holds onOpened calls minus onClosed calls since the last reset; the guard in
			// onClosed keeps it at zero or above.
			private int openCount = 0;

			@Override
			public void onOpened(int position, boolean toRight) {
				super.onOpened(position, toRight);
				openCount++;
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
				super.onClosed(position, fromRight);
				// A click has already set the count to zero when the rows it closed report closing.
				if (openCount > 0) openCount--;
			}

			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				clickItem(position);
			}

			@Override
			public void onClickBackView(int position) {
				super.onClickBackView(position);
				// The count is reset here instead of waiting for onClosed from each closed row,
				// and the zero guard absorbs those later calls.
				closeOpenedItems();
				openCount = 0;
			}

			// A click while items are open only closes them; otherwise it is reported as an item click
			private void clickItem(int position) {
				if (openCount > 0) {
					closeOpenedItems();
					openCount = 0;
				} else if (position < 0 || position >= getCount()) {
					return;
				} else {
					closeOpenedItems();
					// The listener is optional; with none set, the click still closes rows but is
					// not reported.
					if (null != mOnEventListener) {
						mOnEventListener.clickItem(position);
					}
				}
			}

		});

	}

	/***
	 * 监听回调
	 * 
	 * */
	public interface OnSwipeEventListener {
		public void clickItem(int position);
	}

	/**
	 * Null until setOnSwipeEventListener is called; only clickItem reads it.
	 */
	private OnSwipeEventListener mOnEventListener;

	public void setOnSwipeEventListener(OnSwipeEventListener l) {
		mOnEventListener = l;
	}

}
