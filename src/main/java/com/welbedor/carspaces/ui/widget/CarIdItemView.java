/*
 * Builds a car row in code, without inflating a layout: a placeholder image on the left and a
 * column of two single-line texts on the right. initViews adds the image first, so it stays at the
 * start of the horizontal row. setData loads the car's photo, writes the name with the code in
 * brackets as the title, and writes the owner's name with the phone in brackets below it.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.bean.Car;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.AsyncLoaderIamgeView;
import com.welbedor.utils.UITools;

public class CarIdItemView extends LinearLayout {

	private AsyncLoaderIamgeView imgLoader;
	private TextView txtTitle, txtDesc;

	public CarIdItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public CarIdItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public CarIdItemView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		// The image gets a fixed size and margins on every side, so its slot is the same size
		// before and after the photo loads.
		LayoutParams lp = new LayoutParams(UITools.XW(100), UITools.XH(100));
		lp.setMargins(UITools.XW(20), UITools.XH(10), UITools.XW(20),
				UITools.XH(10));
		imgLoader = new AsyncLoaderIamgeView(getContext());
		imgLoader.setImageResource(R.drawable.ic_default_bitmap);
		addView(imgLoader, lp);

		LinearLayout layoutContent = new LinearLayout(getContext());
		// The right padding keeps the texts off the row's edge, and setSingleLine keeps each value
		// on one line.
		layoutContent.setPadding(0, 0, UITools.XW(20), 0);
		layoutContent.setOrientation(VERTICAL);

		txtTitle = new TextView(getContext());
		txtTitle.setTextColor(Color.BLACK);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		txtTitle.setSingleLine();
		layoutContent.addView(txtTitle);

		txtDesc = new TextView(getContext());
		txtDesc.setSingleLine();
		txtDesc.setTextColor(Color.BLACK);
		txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		layoutContent.addView(txtDesc);
		// MATCH_PARENT width lets the text column fill the space left after the image and its
		// margins.
		addView(layoutContent, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
	}

	public void setData(Car car) {
		imgLoader.load(car.getPhotoUrl(), UITools.XW(100), UITools.XW(100));
		// %s writes "null" for a missing value, so a car with no code shows as its name followed
		// by (null).
		txtTitle.setText(String.format("%s(%s)", car.getName(), car.getCode()));
		txtDesc.setText(String.format("%s(%s)", car.getOwnerName(),
				car.getOwnerPhone()));
	}
}
