/*
 * An EditText that shows a clear icon on its right while it holds text, and empties itself when a
 * tap ends over that icon. Every text change checks the length again to show or hide the icon.
 * Touches are tested only against the icon's horizontal range.
 */
package com.welbedor.carspaces.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.welbedor.carspaces.R;

/**
 * 输入框，有内容时右侧显示清除图标，点击图标清空内容。
 * The icon takes the right compound drawable slot; the other three slots are kept.
 */
public class ClearableEditText extends EditText {

	private Drawable clearIcon;

	public ClearableEditText(Context context) {
		super(context);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		clearIcon = getResources().getDrawable(R.drawable.ic_delete);
		// setCompoundDrawables draws with the bounds set on the drawable, so without these the
		// icon would have no size.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		refreshClearIcon();
	}

	private void refreshClearIcon() {
		// Slots are left, top, right and bottom; only index 2 changes.
		Drawable[] ds = getCompoundDrawables();
		setCompoundDrawables(ds[0], ds[1], length() > 0 ? clearIcon : null, ds[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// The super constructor sets the text before init() has run.
		if (clearIcon != null) {
			refreshClearIcon();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap that ends on the icon clears the text; the event still goes to super so the
		// press state and focus are handled as usual.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
