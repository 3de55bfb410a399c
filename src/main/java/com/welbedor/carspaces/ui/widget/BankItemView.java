/*
 * Builds one bank card row from an inflated layout: an asynchronously loaded icon next to the
 * card's name and code. initView inflates the layout into this horizontal LinearLayout, sizes the
 * icon and text, and shows a placeholder image. setData fills the views from a BankCard, and
 * clearCacheData puts the placeholder back.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.bean.BankCard;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.view.AsyncLoaderIamgeView;
import com.welbedor.utils.UITools;

public class BankItemView extends LinearLayout {

	private AsyncLoaderIamgeView imgIcon;
	private TextView txtTitle, txtContact;

	public BankItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public BankItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BankItemView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		setBackgroundColor(Color.WHITE);
		setOrientation(HORIZONTAL);
		setPadding(UITools.XW(15), UITools.XW(20), UITools.XW(15),
				UITools.XW(20));

		LayoutInflater.from(getContext()).inflate(
				R.layout.view_item_user_bank_card, this);
		imgIcon = (AsyncLoaderIamgeView) findViewById(R.id.usr_bank_card_item_pic);
		// The icon's size is written on its existing layout params before the first layout pass,
		// so the first measure uses it without a setLayoutParams call.
		imgIcon.getLayoutParams().width = UITools.XW(130);
		imgIcon.getLayoutParams().height = UITools.XH(130);
		imgIcon.setImageResource(R.drawable.ic_default_bitmap);

		txtTitle = (TextView) findViewById(R.id.usr_bank_card_item_name);
		txtContact = (TextView) findViewById(R.id.usr_bank_card_item_id);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
		txtContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));

	}

	/**
	 * card must be non-null; its getters are called with no check.
	 */
	public void setData(BankCard card) {
		imgIcon.load(card.getIcoUrl(), UITools.XW(100), UITools.XH(100));
		txtTitle.setText(card.getName());
		txtContact.setText(card.getCardCode());
	}

	/**
	 * Only the icon is reset. Both texts keep their last values until setData runs again.
	 */
	public void clearCacheData() {
		imgIcon.setImageResource(R.drawable.ic_default_bitmap);
	}

}
