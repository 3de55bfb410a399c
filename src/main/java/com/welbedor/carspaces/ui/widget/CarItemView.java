/*
 * Shows one car row: an asynchronously loaded photo next to the car's name and code, the owner's
 * name and phone, and a creation time. initViews inflates the row layout into this LinearLayout,
 * sets the photo's size and placeholder, and sets the text sizes. setData fills every view from a
 * Car, and clearCacheData puts the placeholder photo back.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.bean.Car;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.AsyncLoaderIamgeView;
import com.welbedor.utils.UITools;

public class CarItemView extends LinearLayout {

	private AsyncLoaderIamgeView imgIcon;
	private TextView txtTitle, txtContact, txtTime;

	public CarItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public CarItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public CarItemView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		setBackgroundColor(0xfffdf5eb);
		setOrientation(HORIZONTAL);
		setPadding(UITools.XW(15), UITools.XW(20), UITools.XW(15),
				UITools.XW(20));

		LayoutInflater.from(getContext()).inflate(R.layout.view_item_user_car,
				this);
		imgIcon = (AsyncLoaderIamgeView) findViewById(R.id.usr_car_item_pic);
		imgIcon.getLayoutParams().width = UITools.XW(194);
		imgIcon.getLayoutParams().height = UITools.XH(184);
		imgIcon.setImageResource(R.drawable.ic_default_bitmap);

		txtTitle = (TextView) findViewById(R.id.usr_car_item_title);
		txtContact = (TextView) findViewById(R.id.usr_car_item_contact);
		txtTime = (TextView) findViewById(R.id.usr_car_item_time);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
		txtContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
		// The time text is smaller than the title and contact texts, 25 against 33.
		txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(25));

	}

	public void setData(Car car) {
		// The photo loads at the same 194 by 184 size that initViews gives the image view.
		imgIcon.load(car.getPhotoUrl(), UITools.XW(194), UITools.XH(184));
		// The code is wrapped in a font tag so it shows in #1ebd84. The name and the code are
		// escaped, so they show as typed.
		txtTitle.setText(Html.fromHtml(TextUtils.htmlEncode(car.getName())
				+ " <font color='#1ebd84'>" + TextUtils.htmlEncode(car.getCode()) + "</font>"));
		// A null owner name or phone is written as "null" by %s, so a missing phone shows as the
		// name followed by (null).
		txtContact.setText(String.format("%s(%s)", car.getOwnerName(),
				car.getOwnerPhone()));
		// The creation time is shown as it comes from the Car, with no formatting here.
		txtTime.setText(car.getCreateTime());
	}

	/**
	 * Only the photo is reset. The three texts keep their values until the next setData.
	 */
	public void clearCacheData() {
		imgIcon.setImageResource(R.drawable.ic_default_bitmap);
	}

}
