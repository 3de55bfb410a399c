/*
 * Shows one car space row: a loaded photo, a title, a price with a smaller unit, a time limit with
 * a timer icon, a star score and a rental state. initViews inflates the layout, sizes the photo
 * and texts, and attaches the timer icon. setData keeps the CarSpace so getCarSpace can return it,
 * then fills each view from it.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lansanix.bean.CarSpace;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.AsyncLoaderIamgeView;
import com.welbedor.utils.UITools;

public class CarSpaceItemView extends LinearLayout {

	private AsyncLoaderIamgeView imgIcon;
	private TextView txtTitle, txtPrice, txtTime, txtState;
	private RatingBar ratingScore;
	private CarSpace carSpace;

	public CarSpaceItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public CarSpaceItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public CarSpaceItemView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		setBackgroundColor(0xfffdf5eb);
		setOrientation(HORIZONTAL);
		setPadding(UITools.XW(15), UITools.XW(20), UITools.XW(15),
				UITools.XW(20));
		LayoutInflater.from(getContext()).inflate(R.layout.view_item_car_space,
				this);

		imgIcon = (AsyncLoaderIamgeView) findViewById(R.id.space_item_pic);
		imgIcon.setImageResource(R.drawable.ic_default_bitmap);
		imgIcon.getLayoutParams().width = UITools.XW(194);
		imgIcon.getLayoutParams().height = UITools.XH(184);

		txtTitle = (TextView) findViewById(R.id.space_item_title);
		txtPrice = (TextView) findViewById(R.id.space_item_price);
		txtTime = (TextView) findViewById(R.id.space_item_time);
		ratingScore = (RatingBar) findViewById(R.id.space_item_score);
		txtState = (TextView) findViewById(R.id.space_item_state);

		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
		txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
		txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(25));
		Drawable d = getResources().getDrawable(R.drawable.hint_timer);
		// setCompoundDrawables draws a drawable only within the bounds set on it, so the icon is
		// given a fixed size here first.
		d.setBounds(0, 0, UITools.XW(22), UITools.XH(22));
		txtTime.setCompoundDrawables(d, null, null, null);
		txtState.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(30));
		// Half-star steps let the halved score shown in setData land on half stars.
		ratingScore.setStepSize(0.5f);
	}

	public void setData(CarSpace carSpace) {
		this.carSpace = carSpace;
		imgIcon.load(carSpace.getPhotourl(), UITools.XW(194),
				UITools.XH(184));
		txtTitle.setText(carSpace.getTitle());
		// The formatted text ends in a four-character unit. For example, price 12 gives a
		// six-character string, and buildPrice shrinks characters 2 to 6.
		txtPrice.setText(buildPrice(String.format("%s元/小时", carSpace.getPrice())));
		txtTime.setText(carSpace.getTimelimit());
		// The score is halved for the bar; for example, 7 becomes 3.5 stars.
		ratingScore.setRating(carSpace.getScore() / 2.0f);
		txtState.setText(carSpace.getRental());
	}
	
	// Shrinks the trailing unit text of the price
	private SpannableString buildPrice(String str){
		SpannableString msp = new SpannableString(str);
		// The start is clamped to 0 because setSpan throws on a negative start. A string shorter
		// than four characters is shrunk entirely.
		msp.setSpan(new RelativeSizeSpan(0.8f), str.length()-4 < 0 ? 0 : str.length()-4, str.length(),SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}

	/**
	 * Only the photo resets. The texts, the rating and the stored CarSpace stay until the next
	 * setData.
	 */
	public void clearCacheData() {
		imgIcon.setImageResource(R.drawable.ic_default_bitmap);
	}
	
	/**
	 * Returns the CarSpace last passed to setData, or null before the first call.
	 */
	public CarSpace getCarSpace(){
		return carSpace;
	}
}
