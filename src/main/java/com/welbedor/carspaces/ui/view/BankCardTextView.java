/*
 * Payment-option row: a text view whose left icon comes from layout attributes and whose right
 * icon switches between selected and unselected pay images. setContent renders HTML text with the
 * value in gray. init calls setChecked(false), so the unselected icon shows from construction.
 */
package com.welbedor.carspaces.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

public class BankCardTextView extends TextView {

	public BankCardTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BankCardTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BankCardTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		this.setPadding(UITools.XW(40), 0, UITools.XW(40), 0);

		// Index 0 is the left compound drawable, which the super constructor takes from layout
		// attributes; it is null when none was given, and then sizing is skipped.
		Drawable d = this.getCompoundDrawables()[0];
		if (d != null) {
			d.setBounds(0, 0, UITools.XW(136), UITools.XH(84));
			d.getBounds().offset(-UITools.XW(20), 0);

		}
		setChecked(false);
	}

	public void setContent(CharSequence key, CharSequence value) {

		String content = String.format("%s<br/>\n<font color='#757678'>%s</font>", key == null ? "" : key,
				value == null ? "" : value);
		setText(Html.fromHtml(content));
	}

	public void setContent(CharSequence value) {
		String key = "余额支付";
		// value is not null-checked here; String.format writes a null value as the text null.
		String content = String.format("%s　　<font color='#757678'>%s</font>", key, value);
		setText(Html.fromHtml(content));
	}

	public void setChecked(boolean b) {
		if (b) {
			Drawable d = getResources().getDrawable(R.drawable.pay_icon_selected);
			// Bounds must be set before setCompoundDrawables, which draws with the drawable's own
			// bounds rather than its intrinsic size.
			d.setBounds(0, 0, UITools.XW(50), UITools.XH(50));
			d.getBounds().offset(UITools.XW(20), 0);
			setCompoundDrawables(getCompoundDrawables()[0], null, d, null);
		} else {
			Drawable d = getResources().getDrawable(R.drawable.pay_icon);
			d.setBounds(0, 0, UITools.XW(50), UITools.XH(50));
			d.getBounds().offset(UITools.XW(20), 0);
			setCompoundDrawables(getCompoundDrawables()[0], null, d, null);
		}
	}

}
