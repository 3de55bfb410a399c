/*
 * Centered single-line text view that scrolls text too long for its width as a marquee.
 */
package com.welbedor.carspaces.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public MarqueeTextView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		setGravity(Gravity.CENTER);
		this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee without limit; the single-line and marquee ellipsize settings
		// together make the text scroll.
		this.setMarqueeRepeatLimit(-1);
		this.setSingleLine();
	}

	// 始终视为有焦点，使跑马灯持续滚动
	@Override
	public boolean isFocused() {
		return true;
	}
}
