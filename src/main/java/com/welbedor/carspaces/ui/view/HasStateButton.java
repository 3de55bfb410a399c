/*
 * Single-line, button-like text view with a caller-given icon on the left and a small arrow on the
 * right, in orange text when checked and black text otherwise. setSelectDrawable stores the two
 * icon resource ids and shows the unchecked state. setChecked then swaps the icon, the arrow and
 * the color.
 */
package com.welbedor.carspaces.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

public class HasStateButton extends TextView {

	public HasStateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HasStateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HasStateButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		this.setSingleLine();
		this.setPadding(UITools.XW(50), UITools.XH(10), UITools.XW(10), UITools.XH(10));
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(42));
	}

	/**
	 * Both ids stay 0 until setSelectDrawable runs, and setChecked needs them to be real drawable
	 * ids, so that call must come first.
	 */
	private int defRes;
	private int selRes;

	public void setSelectDrawable(int defRes, int selRes) {
		this.defRes = defRes;
		this.selRes = selRes;
		setChecked(false);
	}

	public void setChecked(boolean b) {
		if (b) {
			setTextColor(getResources().getColor(R.color.orange));
			Drawable icon = getResources().getDrawable(selRes);
			icon.setBounds(0, 0, UITools.XW(39), UITools.XW(39));
			icon.getBounds().offset(-UITools.XW(20), 0);
			Drawable arrow = getResources().getDrawable(R.drawable.btn_more_select);
			// The arrow uses the same XW(15) value for both sides; its offset moves it down by
			// XH(15), while the icon is moved left by XW(20).
			arrow.setBounds(0, 0, UITools.XW(15), UITools.XW(15));
			arrow.getBounds().offset(0, UITools.XH(15));

			setCompoundDrawables(icon, null, arrow, null);
		} else {
			setTextColor(getResources().getColor(R.color.black));
			Drawable icon = getResources().getDrawable(defRes);
			icon.setBounds(0, 0, UITools.XW(39), UITools.XW(39));
			icon.getBounds().offset(-UITools.XW(20), 0);
			Drawable arrow = getResources().getDrawable(R.drawable.btn_more);
			arrow.setBounds(0, 0, UITools.XW(15), UITools.XW(15));
			arrow.getBounds().offset(0, UITools.XH(15));

			setCompoundDrawables(icon, null, arrow, null);
		}

	}

}
