/*
 * Shows a title and a block of plain text, both read from intent extras, as black text in a
 * scrollable view sized through UITools scaling.
 */
package com.welbedor.carspaces.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welbedor.utils.UITools;

public class DescActivity extends AbsBaseTitleActivity {
	
	public final static String EXTRA_TITLE = "title";
	public final static String EXTRA_DATA = "data";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScrollView scroll = new ScrollView(getContext());
		TextView txtDesc = new TextView(getContext());
		txtDesc.setPadding(UITools.XW(20), UITools.XH(30), UITools.XW(20), UITools.XH(30));
		txtDesc.setTextColor(Color.BLACK);
		txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(32));
		scroll.addView(txtDesc);
		// The title comes from EXTRA_TITLE. The body is set after the view is installed, and a
		// missing EXTRA_DATA leaves it empty.
		setContentView(scroll,getIntent().getStringExtra(EXTRA_TITLE));
		txtDesc.setText(getIntent().getStringExtra(EXTRA_DATA));
	}
	
	

}
