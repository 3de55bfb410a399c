/*
 * A ListView that reports the full height of all its rows, so its parent sizes it to fit every
 * item instead of giving it a scrolling window.
 */
package com.welbedor.carspaces.ui.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class SAIListView extends ListView {

	public SAIListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SAIListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SAIListView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure with an effectively unbounded height so all items are shown
		int mExpandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		// The size is shifted right by 2 because MeasureSpec keeps the mode in the top two bits,
		// so the size has to fit in the lower 30.
		super.onMeasure(widthMeasureSpec, mExpandSpec);
	}

}
