/*
 * Base class for fragments that keeps one progress dialog and dismisses it when the fragment's
 * view is destroyed.
 */
package com.welbedor.carspaces.ui.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.welbedor.carspaces.ui.dialog.ProgressDialog;
import com.welbedor.utils.UITools;

/**
 * 所有Fragment的基类，提供加载提示框。
 */
public abstract class AbsFragment extends Fragment {

	private Dialog progressDialog;

	/**
	 * Keeps at most one progress dialog: an existing one is dismissed before a new one is shown.
	 * Nothing is shown while the fragment is detached or its activity is finishing.
	 */
	protected void showProgressDialog() {
		if (!UITools.isContextFinish(getActivity())) {
			hideProgressDialog();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.show();
		}
	}

	/**
	 * Does nothing when none is showing.
	 */
	protected void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onDestroyView() {
		// Dismissed before the view goes, so the dialog does not stay on screen after the fragment
		// has left it.
		hideProgressDialog();
		super.onDestroyView();
	}
}
