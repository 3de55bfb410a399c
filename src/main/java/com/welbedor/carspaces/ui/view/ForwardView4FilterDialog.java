/*
 * Key-value row matching ForwardView4 except in spacing and in how the value is sized: the key
 * gets left padding, and both views use smaller vertical padding. init builds a key label and a
 * right-aligned value with a right arrow. Getters expose both views, and setTelValue attaches a
 * phone number formatter before setting text.
 */
package com.welbedor.carspaces.ui.view;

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

public class ForwardView4FilterDialog extends LinearLayout{

	public ForwardView4FilterDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ForwardView4FilterDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ForwardView4FilterDialog(Context context) {
		super(context);
		init();
	}

	private TextView txtKey ;
	private TextView txtValue ;
	private PhoneNumberFormattingTextWatcher telWatcher;
	
	private void init(){
		this.setOrientation(HORIZONTAL);
		
		txtKey = new TextView(getContext());
		// This left padding, which ForwardView4 does not have, keeps the key off the row's edge.
		txtKey.setPadding(UITools.XW(20), UITools.XH(20), 0, UITools.XH(20));
		txtKey.setTextColor(getContext().getResources().getColor(R.color.coffee));
		txtKey.setGravity(Gravity.CENTER_VERTICAL);
		txtKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(36));
		addView(txtKey);

		// MATCH_PARENT width with no weight: the value is measured after the key, so it fills the
		// width the key leaves and the arrow sits at the right edge.
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		
		txtValue = new TextView(getContext());
		txtValue.setPadding(UITools.XW(20), UITools.XH(20), UITools.XW(20), UITools.XH(20));
		txtValue.setTextColor(getContext().getResources().getColor(R.color.coffee));
		txtValue.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
		txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
		
		Drawable d = getResources().getDrawable(R.drawable.ic_arrow_right);
		d.setBounds(0, 0, UITools.XW(33), UITools.XW(33));
		d.getBounds().offset(UITools.XW(10), 0);
		// Bounds are set first because setCompoundDrawables draws with the drawable's own bounds.
		txtValue.setCompoundDrawables(null, null, d, null);
		
		
		addView(txtValue,lp);
	}
	
	
	
	public void setKey(int res){
		txtKey.setText(getContext().getResources().getString(res));
	}
	
	public void setKey(CharSequence s){
		txtKey.setText(s);
	}
	
	public void setValue(String value){
		txtValue.setText(value);
	}
	
	public void setTelValue(String value){
		// One formatter per row: the one added by an earlier call is replaced.
		txtValue.removeTextChangedListener(telWatcher);
		telWatcher = new PhoneNumberFormattingTextWatcher();
		txtValue.addTextChangedListener(telWatcher);
		// The formatter remains attached, so a later setValue call on this row is also formatted
		// as a phone number.
		txtValue.setText(value);
	}
	
	public TextView getKeyView(){
		return txtKey;
	}
	
	public TextView getValueView(){
		return txtValue;
	}
	
}
