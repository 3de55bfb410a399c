/*
 * Base activity that manages at most one progress dialog per instance through progressDialog.
 * onDestroy dismisses any showing dialog before dropping the instance from the shared list, so a
 * dialog never outlives its window. Subclasses must call super in onCreate and onDestroy, or
 * neither the list nor the dialog handling takes place.
 */
package com.welbedor.carspaces.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welbedor.carspaces.ui.dialog.ProgressDialog;
import com.welbedor.utils.UITools;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有普通页面的基类。
 * 每个实例在onCreate时加入activitys，在onDestroy时移除，登录、注册等处据此关闭所有页面。
 */
public abstract class AbsBaseActivity extends FragmentActivity {

	/**
	 * Callers iterate it and then clear() it; finish() destroys later, so the removal in onDestroy
	 * never runs during that loop.
	 */
	public static List<Activity> activitys = new ArrayList<Activity>();

	/**
	 * Null whenever no dialog is showing; hideProgressDialog resets it so the next show starts
	 * fresh.
	 */
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activitys.add(this);
	}

	@Override
	protected void onDestroy() {
		hideProgressDialog();
		// The static list holds strong references, so without this removal a destroyed activity
		// would stay reachable.
		activitys.remove(this);
		super.onDestroy();
	}

	/**
	 * For anonymous inner classes, where this is not the activity.
	 */
	public Context getContext() {
		return this;
	}

	/**
	 * Keeps at most one progress dialog: an existing one is dismissed before a new one is shown.
	 * Nothing is shown once the activity is finishing.
	 */
	protected void showProgressDialog() {
		if (!UITools.isContextFinish(this)) {
			hideProgressDialog();
			progressDialog = new ProgressDialog(this);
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
}
