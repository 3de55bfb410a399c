/*
 * Full-screen dialog base: each constructor inflates a shared frame over a translucent dark
 * backdrop, asks the subclass for its content through buildCustomView, and adds that content with
 * the layout params from buildRootContentLayoutParams. The no-argument-theme constructor uses the
 * full-screen style.
 */
package com.welbedor.carspaces.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

public abstract class AbsCustomDialog extends AbsDialog {

	private FrameLayout rootLayout;

	public AbsCustomDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initViews();
	}

	public AbsCustomDialog(Context context, int theme) {
		super(context, theme);
		initViews();
	}

	public AbsCustomDialog(Context context) {
		this(context, R.style.DialogFullScreen);
	}

	protected abstract View buildCustomView();

	/**
	 * Runs inside the constructor, before subclass field initializers, so buildCustomView cannot
	 * rely on fields the subclass initializes. A null view leaves the frame empty.
	 */
	private void initViews() {
		setContentView(R.layout.dialog_base_dir);

		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#88000000")));

		rootLayout = ((FrameLayout) findViewById(R.id.dialog_root_content));
		View rootView = buildCustomView();
		if (rootView != null) {
			rootLayout.addView(rootView, buildRootContentLayoutParams());
		}

	}

	/**
	 * Default content box: full width less XW(40) on each side, XH(580) tall, centred; subclasses
	 * override this for other sizes.
	 */
	protected FrameLayout.LayoutParams buildRootContentLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, UITools.XH(580));
		lp.gravity = Gravity.CENTER;
		lp.setMargins(UITools.XW(40), 0, UITools.XW(40), 0);

		return lp;
	}

	/**
	 * Cancelling only dismisses, so a cancel listener passed to the constructor is not told about
	 * it.
	 */
	public void cancel() {
		dismiss();
	}
}
