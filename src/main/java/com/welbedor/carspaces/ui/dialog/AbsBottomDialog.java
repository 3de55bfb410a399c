/*
 * AlertDialog base that can be dismissed by touching outside it and, each time it is shown, turns
 * its window into a full-width sheet pinned to the bottom with its own animation.
 */
package com.welbedor.carspaces.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.welbedor.carspaces.R;

public class AbsBottomDialog extends AlertDialog {
	protected Context mContext;

	public AbsBottomDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
		init();
	}

	public AbsBottomDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();
	}

	public AbsBottomDialog(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		setCanceledOnTouchOutside(true);
	}

	/**
	 * The window is set up after super.show() and again on every show, so these settings override
	 * whatever the dialog set while creating its window.
	 */
	public void show() {
		super.show();
		refreshTheme();
	}

	private void refreshTheme() {
		Window window = getWindow();
		// Clearing these flags lets the window take focus and input-method focus, which
		// SOFT_INPUT_STATE_VISIBLE needs in order to bring up the keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.DialogAnimFromBottom);
		window.setGravity(Gravity.BOTTOM);
	}
}
