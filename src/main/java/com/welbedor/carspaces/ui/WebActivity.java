/*
 * Shows one web page under the title bar, with the title and address taken from the launching
 * intent. Links open inside the same WebView, and a progress dialog covers each page load from
 * start to finish.
 */
package com.welbedor.carspaces.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welbedor.carspaces.R;

/**
 * 带标题栏的网页页面。标题取自EXTRA_TITLE，网址取自EXTRA_URL。
 */
public class WebActivity extends AbsBaseTitleActivity {

	public final static String EXTRA_TITLE = "title";
	public final static String EXTRA_URL = "url";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing EXTRA_TITLE passes null as the title.
		setContentView(R.layout.ac_web, getIntent().getStringExtra(EXTRA_TITLE));
		webView = (WebView) findViewById(R.id.web);
		webView.setWebViewClient(webViewClient);
		webView.setHorizontalScrollBarEnabled(false);// 水平不显示滚动条
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);// 可以执行js代码
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);// 与上面一条一起使用，页面缩放至全屏
		webSettings.setDomStorageEnabled(true);
		String url = getIntent().getStringExtra(EXTRA_URL);
		// Without EXTRA_URL nothing is loaded and the page stays blank.
		if (url != null) {
			webView.loadUrl(url);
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
			// Every page start, including each redirect, shows the dialog; onPageFinished hides
			// it.
			showProgressDialog();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideProgressDialog();
		}
	};
}
