/*
 * Shows a single-choice drop-down list of Filter items above a tall empty area that dismisses it.
 * setData rebuilds the RadioGroup with one button per Filter, stores the Filter as that button's
 * tag, and checks the first button. Clicking a button reports its Filter through
 * OnEventListener.onClickItem and hides the widget; touching the empty area hides it and reports
 * gone. The widget consumes every touch, so nothing behind it reacts while it is shown.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lansanix.domain.Filter;
import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

import java.util.List;

public class FilterPropertyWidget extends LinearLayout implements
		View.OnClickListener {

	private RadioGroup layoutContent;
	private OnEventListener mOnEventListener;

	public FilterPropertyWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public FilterPropertyWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public FilterPropertyWidget(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(getContext()).inflate(
				R.layout.widget_filter_property, this);

		layoutContent = (RadioGroup) findViewById(R.id.ppy_filter_content);
		
		View viewSpace = new View(getContext());
		// Added after the inflated layout, so it sits below the list and makes up the rest of the
		// drop-down.
		addView(viewSpace, LayoutParams.MATCH_PARENT, UITools.XH(576));
		viewSpace.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Only ACTION_DOWN hides the widget, but returning true for every action keeps the
				// rest of the gesture from passing through.
				if (action == MotionEvent.ACTION_DOWN) {
					setVisibility(View.GONE);
					if (mOnEventListener != null) {
						mOnEventListener.gone();
					}
				}
				return true;
			}
		});
		
		// Consumes touches that no child took, such as on gaps in the list, so they never reach
		// views underneath.
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	public void setData(List<Filter> filters) {
		layoutContent.removeAllViews();
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT,
				UITools.XH(94));
		for (Filter filter : filters) {
			RadioButton rbItem = new RadioButton(getContext());
			// The leading spaces indent the name from the button's left edge.
			rbItem.setText(new StringBuffer().append("　 ").append(filter.getName())
					.toString());
			rbItem.setTag(filter);
			rbItem.setGravity(Gravity.CENTER_VERTICAL);
			rbItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(36));
			// An empty ColorDrawable removes the radio circle, leaving the background drawable to
			// show the checked state.
			rbItem.setButtonDrawable(new ColorDrawable());
			rbItem.setBackgroundResource(R.drawable.property_filter_bkg);

			layoutContent.addView(rbItem, lp);
			rbItem.setOnClickListener(this);
		}

		// With an empty list getChildAt(0) returns null; the exception from the cast call is
		// caught, and nothing is checked.
		try {
			((RadioButton) layoutContent.getChildAt(0)).setChecked(true);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();

		if (tag instanceof Filter) {
			Filter filter = (Filter) tag;
			if (mOnEventListener != null) {
				mOnEventListener.onClickItem(filter);
			}
			setVisibility(View.GONE);
		}
	}

	public interface OnEventListener {
		public void onClickItem(Filter filter);

		public void gone();
	}

	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}
}
