/*
 * A tab that shows one web page. Its title is set through setTitle, and the address given at
 * construction loads once the view is created. Links stay in the WebView, and a progress dialog
 * covers each page load.
 */
package com.welbedor.carspaces.ui.fragment;

import android.graphics.Bitmap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welbedor.carspaces.R;

/**
 * 显示一个网页的标签页，标题用作标签名。
 */
public class WebFragment extends AbsTitleFragment {

	private String mUrl;
	private WebView webView;

	/**
	 * The form the fragment manager uses when it restores the screen.
	 */
	public WebFragment() {
		super();
	}

	/**
	 * The url may be null; the page then stays blank.
	 */
	public WebFragment(String title, String url) {
		super();
		setTitle(title);
		mUrl = url;
	}

	@Override
	protected void createView() {
		setContent(R.layout.view_cutom_web);
		// The WebView is looked up in rootView after setContent has placed this layout.
		webView = (WebView) rootView.findViewById(R.id.costom_web);
		webView.setWebViewClient(webViewClient);
		webView.setHorizontalScrollBarEnabled(false);// 水平不显示滚动条
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);// 可以执行js代码
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);// 与上面一条一起使用，页面缩放至全屏
		webSettings.setDomStorageEnabled(true);
		if (mUrl != null) {
			webView.loadUrl(mUrl);
		}
	}

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Keeps every link inside this WebView instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Every page start, including redirects, shows the dialog; onPageFinished hides it.
			showProgressDialog();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideProgressDialog();
		}
	};
}
