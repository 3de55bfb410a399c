/*
 * Full-screen confirm dialog over a translucent dark backdrop: setData fills the message, and the
 * done and cancel buttons close it and report true or false to the OnEventListener.
 */
package com.welbedor.carspaces.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

public class DialogInformation extends Dialog {

	private OnEventListener mOnEventListener;
	private TextView txtTitle;

	public DialogInformation(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initViews();
	}

	public DialogInformation(Context context, int theme) {
		super(context, theme);
		initViews();
	}

	public DialogInformation(Context context) {
		this(context, R.style.DialogFullScreen);
	}

	/**
	 * The content box sits XH(320) from the top with XW(40) side margins; the LinearLayout params
	 * assume dialog_root has a LinearLayout parent.
	 */
	private void initViews() {
		setContentView(R.layout.dialog_info);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#44000000")));

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(UITools.XW(40), UITools.XH(320), UITools.XW(40), 0);
		View root = findViewById(R.id.dialog_root);
		root.setLayoutParams(lp);

		txtTitle = (TextView) findViewById(R.id.dialog_desc);
		findViewById(R.id.dialog_cancel).setOnClickListener(mClickListener);
		findViewById(R.id.dialog_done).setOnClickListener(mClickListener);
	}

	public void setData(String desc) {
		txtTitle.setText(desc);
	}

	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// The dialog closes before the listener runs, and with no listener a click only closes
			// it.
			case R.id.dialog_done:
				dismiss();
				if (mOnEventListener != null) {
					mOnEventListener.result(true);
				}
				break;
			case R.id.dialog_cancel:
				dismiss();
				if (mOnEventListener != null) {
					mOnEventListener.result(false);
				}
				break;
			}
		}

	};

	public void show() {
		super.show();
	}

	/**
	 * Back and cancel end up here and only dismiss, so OnEventListener gets no result for them.
	 */
	public void cancel() {
		dismiss();
	}

	public void dismiss() {
		super.dismiss();
	}

	public interface OnEventListener {
		void result(boolean ok);
	}
}
