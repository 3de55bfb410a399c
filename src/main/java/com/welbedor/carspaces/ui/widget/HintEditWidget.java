/*
 * Shows a horizontal row with a key label on the left and an EditText, inflated from a layout and
 * styled with a fixed colour, text sizes and padding. Callers set the label and hint through
 * setData and can change the input type or the line count. setTelType adds phone-number
 * formatting, after which getInputText strips the formatting back to digits.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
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

public class HintEditWidget extends LinearLayout {

	private TextView txtHint;
	private EditText etInput;
	private boolean isTelType = false;

	public HintEditWidget(Context context) {
		super(context);
		initViews();
	}

	public HintEditWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public HintEditWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(0, UITools.XH(5), UITools.XW(22), UITools.XH(5));
		LayoutInflater.from(getContext())
				.inflate(R.layout.widget_edit_hint, this);

		txtHint = (TextView) findViewById(R.id.custom_et_hint);
		txtHint.setTextColor(0xff636363);
		txtHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(35));
		txtHint.setPadding(UITools.XW(22), UITools.XW(22), UITools.XW(30),
				UITools.XW(22));
		etInput = (EditText) findViewById(R.id.custom_et_input);
		etInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(35));

	}

	public void setInputType(int type) {
		etInput.setInputType(type);
	}

	public void setTelType() {
		isTelType = true;
		// Each call adds another watcher, and isTelType is never set back to false, so digit
		// stripping stays on for the life of the widget.
		etInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
	}

	public void setMinLines(int lines) {
		// Setting both bounds fixes the field at exactly that many lines.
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
		// In tel mode every non-digit is removed, so "(010) 555-1234" returns "0105551234";
		// otherwise the text comes back as typed.
		return (isTelType) ? etInput.getText().toString()
				.replaceAll("[^0-9]", "") : etInput.getText().toString();
	}
}
