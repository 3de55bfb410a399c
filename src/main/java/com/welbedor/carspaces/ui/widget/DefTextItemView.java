/*
 * Shows a padded two-column row inflated from a layout, with one text on the left and one on the
 * right. The three setData overloads differ only in how they format their source into the two
 * texts; the Transaction and Withdrawals forms put two lines in each column.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansanix.bean.Transaction;
import com.lansanix.bean.Withdrawals;
import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

/**
 * 默认的TextView Item
 */
public class DefTextItemView extends FrameLayout {

	private TextView txtLeft, txtRight;

	public DefTextItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public DefTextItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public DefTextItemView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		setPadding(UITools.XW(20), UITools.XH(10), UITools.XW(20),
				UITools.XH(10));

		LayoutInflater.from(getContext()).inflate(R.layout.view_item_def_txt,
				this);
		txtLeft = (TextView) findViewById(R.id.offer_item_left);
		txtRight = (TextView) findViewById(R.id.offer_item_right);
	}

	public void setData(String left, String right) {
		txtLeft.setText(left);
		txtRight.setText(right);
	}
	
	public void setData(Transaction data){
		// The left column shows the type over the creation time; the right shows the price over a
		// balance line labelled 余额.
		txtLeft.setText(String.format("%s\n%s", data.getType(), data.getCreateTime()));
		txtRight.setText(String.format("%s\n余额:%s", data.getPrice(), data.getBalance()));
	}
	
	public void setData(Withdrawals withdrawals){
		// For example, card name "Debit" and code "1234" give a first left line of "Debit-1234",
		// with the creation time on the line below.
		txtLeft.setText(String.format("%s-%s\n%s", withdrawals.getCardName(), withdrawals.getCardCode(), withdrawals.getCreateTime()));
		// Gravity stays RIGHT after this call, so a reused row later filled by another overload
		// keeps it.
		txtRight.setGravity(Gravity.RIGHT);
		txtRight.setText(String.format("%s\n%s", withdrawals.getPrice(), withdrawals.getState()));
	}
}
