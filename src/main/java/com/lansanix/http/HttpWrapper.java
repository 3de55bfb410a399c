/*
 * One lazily created shared instance fetches image bodies: getImageInputStreamFromURL opens a
 * connection with fixed timeouts and hands the open body stream to the caller on a 200 reply.
 * Every other path, whether a non-200 code or an exception, is logged, then disconnects the
 * connection and returns null, so the caller must handle null.
 */
package com.lansanix.http;

import android.content.Context;

import com.lansanix.utils.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HttpURLConnection GETs for the image loader.
 */
public class HttpWrapper {
	private static final String TAG = "HttpWrapper";
	private static final int CONNECT_TIME_OUT = 10 * 1000;
	private static final int READ_TIME_OUT = 20 * 1000;

	private static HttpWrapper mHttpWrapper;

	/**
	 * The context is unused: plain HttpURLConnection needs none.
	 */
	public static synchronized HttpWrapper getInstance(Context context) {
		if (mHttpWrapper == null) {
			mHttpWrapper = new HttpWrapper();
		}
		return mHttpWrapper;
	}

	private HttpWrapper() {
	}

	/**
	 * Opens a GET on url and returns the body stream when the reply is 200, else null. Closing the
	 * stream releases the connection.
	 */
	public InputStream getImageInputStreamFromURL(String url) {
		HttpURLConnection conn = null;
		try {
			// openConnection does not connect yet, so the timeouts set next are in force when
			// getResponseCode sends the request and waits for the headers.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setReadTimeout(READ_TIME_OUT);
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				return conn.getInputStream();
			}
			Logger.e(TAG, "getImageInputStreamFromURL code:" + code + " url:" + url);
		} catch (Exception e) {
			Logger.e(TAG, "getImageInputStreamFromURL err:" + e + " url:" + url);
		}
		if (conn != null) {
			conn.disconnect();
		}
		return null;
	}
}
