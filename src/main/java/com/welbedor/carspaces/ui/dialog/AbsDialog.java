/*
 * Dialog base that keeps its context for subclasses and manages at most one progress dialog, which
 * showProgressDialog replaces and hideProgressDialog removes.
 */
package com.welbedor.carspaces.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.welbedor.utils.UITools;

public class AbsDialog extends Dialog {

	private Dialog progressDialog;
	protected Context mContext;

	public AbsDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}

	public AbsDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public AbsDialog(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Does nothing once the context is finishing; an existing progress dialog is dismissed before
	 * the new one is shown, so repeated calls leave a single one on screen.
	 */
	protected void showProgressDialog() {
		if (!UITools.isContextFinish(getContext())) {
			if (progressDialog != null) {
				hideProgressDialog();
				progressDialog = new ProgressDialog(getContext());
				progressDialog.show();
			} else {
				progressDialog = new ProgressDialog(getContext());
				progressDialog.show();
			}
		}

	}

	/**
	 * Clearing the field makes later calls do nothing until the next show.
	 */
	protected void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
