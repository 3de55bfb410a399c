/*
 * Shows a read-only key/value row built in code rather than from a layout: a label on the left and
 * a single-line value TextView on the right with a small arrow drawable. The value is
 * right-aligned and takes the remaining width. Its methods mirror HintEditWidget, with getKeyText
 * added, so callers can use the two in the same way. setEnabled is ignored entirely.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

public class HintTextWidget extends LinearLayout {

	private TextView txtHint;
	private TextView etInput;
	private boolean isTelType = false;

	public HintTextWidget(Context context) {
		super(context);
		initViews();
	}

	public HintTextWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public HintTextWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		
		txtHint = new TextView(getContext());
		txtHint.setPadding(0, UITools.XH(29), 0, UITools.XH(29));
		txtHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		addView(txtHint);
		
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		// Weight 1 lets the value take all width left after the label's wrap_content width.
		lp.weight = 1f;
		etInput = new TextView(getContext());
		etInput.setSingleLine();
		etInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		etInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		etInput.setPadding(0, 0, UITools.XW(30),0);
		Drawable arrow = getResources().getDrawable(R.drawable.btn_more_select);
		arrow.setBounds(0, 0, UITools.XW(15), UITools.XW(15));
		// getBounds returns the drawable's own rect, so this offset shifts the arrow right and
		// down from its origin before it is attached.
		arrow.getBounds().offset(UITools.XW(15), UITools.XH(10));
		etInput.setCompoundDrawables(null, null, arrow, null);
		addView(etInput, lp);
	}

	/**
	 * Overridden with an empty body, so neither the row nor its value changes enabled state.
	 */
	@Override
	public void setEnabled(boolean enabled) {
	}
	
	public void setInputType(int type) {
		etInput.setInputType(type);
	}

	public void setTelType() {
		isTelType = true;
		etInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
	}

	public void setMinLines(int lines) {
		// Setting both bounds fixes the value at exactly that many lines.
		etInput.setMinLines(lines);
		etInput.setMaxLines(lines);
	}

	public void setData(String key, String hint) {
		txtHint.setText(key);
		etInput.setHint(hint);
	}

	public TextView getEditText() {
		return etInput;
	}
	
	public TextView getKeyText() {
		return txtHint;
	}

	public void setInputText(String input) {
		etInput.setText(input);
	}

	public String getInputText() {
		// In tel mode non-digits are removed, so "555-1234" comes back as "5551234".
		return (isTelType) ? etInput.getText().toString()
				.replaceAll("[^0-9]", "") : etInput.getText().toString();
	}
}
