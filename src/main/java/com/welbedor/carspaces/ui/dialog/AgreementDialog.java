/*
 * Full-screen agreement dialog whose web view loads the URL passed to setUrl. A progress dialog
 * covers each page load, a finished page gives the done button its enabled colours, and a load
 * error shows a text that reloads on tap. Done stores isAgreement as 1 and closes; cancel
 * uninitializes the core manager, finishes every tracked activity and ends the process. Back and
 * escape are swallowed, and the dialog does not close on an outside touch.
 */
package com.welbedor.carspaces.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansanix.LansanixCoreManager;
import com.lansanix.utils.PreferenceTools;
import com.welbedor.carspaces.R;
import com.welbedor.carspaces.ui.AbsBaseActivity;
import com.welbedor.utils.UITools;

public class AgreementDialog extends AbsCustomDialog implements
		android.view.View.OnClickListener {

	private WebView webView;
	private TextView txtErrorView;
	private String mUrl;
	private TextView btnDone;

	public AgreementDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public AgreementDialog(Context context, int theme) {
		super(context, theme);
	}

	public AgreementDialog(Context context) {
		super(context);
	}

	/**
	 * Called from the superclass constructor, before this class's field initializers run.
	 */
	protected View buildCustomView() {
		this.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dlg_agreement, null);
		btnDone = (TextView) view.findViewById(R.id.agr_done);
		view.findViewById(R.id.agr_cancel).setOnClickListener(this);
		txtErrorView = (TextView) view.findViewById(R.id.agr_load_error);
		btnDone.setOnClickListener(this);

		webView = (WebView) view.findViewById(R.id.agr_web);
		// The cast assumes the web view's parent in dlg_agreement is a FrameLayout; any other
		// parent throws ClassCastException.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) webView
				.getLayoutParams();
		// 与根布局的margin总和
		lp.setMargins(UITools.XW(10), UITools.XH(10), UITools.XW(10),
				UITools.XH(10));
		webView.setBackgroundColor(Color.TRANSPARENT);// 设置背景色
		webView.setWebViewClient(webViewClient);
		webView.setHorizontalScrollBarEnabled(false);// 水平不显示滚动条
		webView.setVerticalScrollBarEnabled(false); // 去掉垂直滚动条
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);// 可以执行js代码
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);

		webSettings.setLoadWithOverviewMode(true);// 该项设置与上面一条一起使用来确保页面缩放至全屏。

		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);// 启用应用缓存
		return view;
	}

	/**
	 * Must be called after construction; the URL is kept so the error view can reload it.
	 */
	public void setUrl(String url) {
		mUrl = url;
		// buildCustomView() 在字段初始化前执行，此处再设置一次
		webView.setWebViewClient(webViewClient);
		webView.loadUrl(url);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// The back key, and escape that the dialog also takes as back, are reported as handled.
		// Other keys go on to the dialog as usual.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
			// 点击返回键，不自动关闭
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation stays inside this web view instead of leaving the app.
			view.loadUrl(url);
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Each page start, redirects included, replaces the progress dialog, and each finish
			// removes it.
			showProgressDialog();
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideProgressDialog();
			txtErrorView.setVisibility(View.GONE);
			btnDone.setBackgroundResource(R.drawable.shap_orange_bkg_type2);
			btnDone.setTextColor(Color.WHITE);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The retry listener is attached on every error, so tapping the error text reloads
			// mUrl.
			UITools.showToast(getContext(), "页面错误.");
			txtErrorView.setVisibility(View.VISIBLE);
			txtErrorView.setOnClickListener(AgreementDialog.this);
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agr_load_error:
			webView.loadUrl(mUrl);
			break;
		case R.id.agr_cancel:
			// Declining shuts the app down: the core manager is released, every activity in the
			// shared list is finished, the list is cleared and System.exit ends the process.
			LansanixCoreManager.unInit(mContext.getApplicationContext());
			for (Activity a : AbsBaseActivity.activitys) {
				a.finish();
			}
			AbsBaseActivity.activitys.clear();
			System.exit(0);
			break;
		case R.id.agr_done:
			// The choice is saved after dismissing, under the key isAgreement with the value 1.
			dismiss();
			PreferenceTools.getInstance().writePreferences("isAgreement", 1);
			break;
		}
	}

	/**
	 * Lets the content fill the whole frame instead of the default centred box.
	 */
	protected FrameLayout.LayoutParams buildRootContentLayoutParams() {
		return new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
