/*
 * Reuses the layout of HintEditWidget with different padding, a different text size and
 * right-aligned input, and adds a disabled look. setEnabled(false) turns the input into a
 * read-only field with a small arrow on its right, while setEnabled(true) does nothing. The other
 * methods behave as in HintEditWidget, including digit-only reads after setTelType.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

public class HintEditWidgetType2 extends LinearLayout {

	private TextView txtHint;
	private EditText etInput;
	private boolean isTelType = false;

	public HintEditWidgetType2(Context context) {
		super(context);
		initViews();
	}

	public HintEditWidgetType2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public HintEditWidgetType2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(getContext())
				.inflate(R.layout.widget_edit_hint, this);

		txtHint = (TextView) findViewById(R.id.custom_et_hint);
		txtHint.setPadding(0, UITools.XH(29), 0, UITools.XH(29));
		txtHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));
		etInput = (EditText) findViewById(R.id.custom_et_input);
		etInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		etInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(31));

	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Only disabling is handled, and super.setEnabled is not called, so the row keeps its own
		// enabled state and the field cannot be turned back on through this method.
		if (!enabled) {
			// The right padding leaves room between the text and the arrow.
			etInput.setPadding(0, 0, UITools.XW(30),0);
			Drawable arrow = getResources().getDrawable(R.drawable.btn_more_select);
			arrow.setBounds(0, 0, UITools.XW(15), UITools.XW(15));
			// getBounds returns the drawable's own rect, so this offset moves the arrow right by
			// XW(15) and down by XH(10) from its origin.
			arrow.getBounds().offset(UITools.XW(15), UITools.XH(10));
			etInput.setCompoundDrawables(null, null, arrow, null);
			etInput.setEnabled(enabled);
		}
	}

	public void setInputType(int type) {
		etInput.setInputType(type);
	}

	public void setTelType() {
		isTelType = true;
		// As in HintEditWidget, repeated calls stack watchers and the tel flag stays set.
		etInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
	}

	public void setMinLines(int lines) {
		etInput.setMinLines(lines);
		etInput.setMaxLines(lines);
	}

	public void setData(String key, String hint) {
		txtHint.setText(key);
		etInput.setHint(hint);
	}

	public EditText getEditText() {
		return etInput;
	}

	public void setInputText(String input) {
		etInput.setText(input);
	}

	public String getInputText() {
		// In tel mode "555-1234" comes back as "5551234".
		return (isTelType) ? etInput.getText().toString()
				.replaceAll("[^0-9]", "") : etInput.getText().toString();
	}
}
