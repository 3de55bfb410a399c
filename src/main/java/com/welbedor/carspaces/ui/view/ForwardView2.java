/*
 * Menu entry text view with a sized left icon, a fixed prefix before every text, and a
 * pressed-state background driven by its own touch listener.
 */
package com.welbedor.carspaces.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

public class ForwardView2 extends TextView implements View.OnTouchListener {

	public ForwardView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ForwardView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ForwardView2(Context context) {
		super(context);
		init();
	}

	private void init() {
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(36));

		Drawable d = this.getCompoundDrawables()[0];
		if (d != null) {
			// Width and height both use XW(44), so the icon stays square.
			d.setBounds(0, 0, UITools.XW(44), UITools.XW(44));
			d.getBounds().offset(UITools.XW(30), UITools.XH(8));

		}
		// The view is its own touch listener; a later setOnTouchListener call replaces it and the
		// highlight stops.
		this.setOnTouchListener(this);

	}
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Applies to every setText call, so setting getText() back adds a second prefix; a null
		// text becomes the prefix followed by null.
		super.setText("　 " + text, type);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Highlights on press and clears on release or cancel. Returning false lets normal
			// click handling continue.
			this.setBackgroundResource(R.drawable.navi_menu_bkg);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Resource 0 clears the background, so a background set in layout is not restored
			// after a touch.
			this.setBackgroundResource(0);
		}

		return false;
	}

}
