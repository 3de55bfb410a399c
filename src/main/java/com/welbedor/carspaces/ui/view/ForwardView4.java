/*
 * Horizontal key-value row: a key label on the left and, taking the remaining width, a
 * right-aligned value with a right arrow icon. Both text views are created in init and exposed
 * through getters for further styling. setTelValue attaches a phone number formatter to the value
 * before setting its text.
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

public class ForwardView4 extends LinearLayout{

	public ForwardView4(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ForwardView4(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ForwardView4(Context context) {
		super(context);
		init();
	}

	private TextView txtKey ;
	private TextView txtValue ;
	private PhoneNumberFormattingTextWatcher telWatcher;
	
	private void init(){
		this.setOrientation(HORIZONTAL);
		
		txtKey = new TextView(getContext());
		txtKey.setPadding(0, UITools.XH(30), 0, UITools.XH(30));
		txtKey.setTextColor(getContext().getResources().getColor(R.color.coffee));
		txtKey.setGravity(Gravity.CENTER_VERTICAL);
		txtKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(36));
		addView(txtKey);


		
		// WRAP_CONTENT width with weight 1 lets the value take all the width left after the key,
		// which keeps its right gravity at the row's right edge.
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.weight=1;
		
		txtValue = new TextView(getContext());
		txtValue.setPadding(UITools.XW(20), UITools.XH(34), UITools.XW(20), UITools.XH(34));
		txtValue.setTextColor(getContext().getResources().getColor(R.color.coffee));
		txtValue.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
		txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(33));
		
		Drawable d = getResources().getDrawable(R.drawable.ic_arrow_right);
		// The arrow is square from the same XW(33) value for both sides; bounds are set before
		// setCompoundDrawables, which uses them as given.
		d.setBounds(0, 0, UITools.XW(33), UITools.XW(33));
		d.getBounds().offset(UITools.XW(10), 0);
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
		// The formatter stays attached after this call, so later setValue text on this row is
		// formatted too.
		txtValue.setText(value);
	}
	
	public TextView getKeyView(){
		return txtKey;
	}
	
	public TextView getValueView(){
		return txtValue;
	}
	
}
