/*
 * Sends one AbsApiTask request over HttpURLConnection and packs the reply into an ApiResponse.
 * doRequest opens the connection from the task's URL and applies both timeouts and the task's
 * redirect choice. For request method 1 it writes a form body built by buildFormBody before asking
 * for the status code. The reply body is then read by readAll, from the error stream for codes of
 * 400 and up and from the normal stream otherwise. The connection is disconnected in the finally
 * block on every path.
 */
package com.lansanix.api;

import com.lansanix.api.domain.AbsApiTask;
import com.lansanix.api.domain.ApiResponse;
import com.lansanix.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Runs one request of a task over HttpURLConnection.
 */
public class HttpApiClient {
	private static final String TAG = "HttpApiClient";

	/**
	 * Request method 1 POSTs getPostForm() url-encoded as UTF-8 (a null value is sent as ""); any
	 * other method GETs getUrl(). Never returns null: runState is 1 once a reply of any code has
	 * been read, with its body (also for errors) and headers; it stays 0 on failure.
	 */
	public static ApiResponse doRequest(AbsApiTask task, int connectTimeout, int readTimeout) {
		ApiResponse rep = new ApiResponse();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setInstanceFollowRedirects(task.isAutoRedirect());
			conn.setUseCaches(false);
			if (task.getRequestMethod() == 1) {
				byte[] body = buildFormBody(task.getPostForm());
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Fixed-length streaming sends Content-Length before the body, so the body must be
				// fully built before this call; a form a=1&b=2 gives 7 bytes.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			// For a GET this call is what sends the request; any exception here or earlier skips
			// every setter below and leaves runState 0.
			int code = conn.getResponseCode();
			// getInputStream throws for 4xx and 5xx codes, so the error stream is used instead.
			// That stream may be null, which readAll turns into an empty array.
			InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			byte[] contents = readAll(is);
			rep.setHttpCode(code);
			rep.setHttpReason(conn.getResponseMessage());
			rep.setHeaders(conn.getHeaderFields());
			rep.setContents(contents);
			// Set after all other fields, so runState 1 always comes with code, reason, headers
			// and contents filled.
			rep.setRunState(1);
			Logger.i(TAG, "doRequest[" + task.getTaskName() + "] code:" + code + " length:" + contents.length);
		} catch (Exception e) {
			Logger.e(TAG, "doRequest[" + task.getTaskName() + "] err:" + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return rep;
	}

	/**
	 * Joins the pairs in list order as name=value separated by '&', URL-encoding each side as
	 * UTF-8. A null or empty list gives an empty body, and [(a, "x y"), (b, null)] becomes
	 * a=x+y&b=.
	 */
	private static byte[] buildFormBody(List<NameValuePair> form) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (form != null) {
			for (NameValuePair pair : form) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		return sb.toString().getBytes("UTF-8");
	}

	/**
	 * Copies the stream to its end in 8 KB chunks and closes it even when a read fails. A null
	 * stream gives an empty array rather than null, so the caller's log of contents.length never
	 * meets null.
	 */
	private static byte[] readAll(InputStream is) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (is == null) {
			return bos.toByteArray();
		}
		try {
			byte[] buf = new byte[8 * 1024];
			int read;
			while ((read = is.read(buf)) != -1) {
				bos.write(buf, 0, read);
			}
		} finally {
			is.close();
		}
		return bos.toByteArray();
	}
}
