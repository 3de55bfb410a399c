/*
 * Turns an ApiResponse into a yes or no error check and into CommonError values. Each builder also
 * accepts a null response and then fills runState and the code with 0.
 */
package com.lansanix.api.tools;

import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.CommonError;

import java.net.HttpURLConnection;

public class ApiTools {

	/**
	 * True unless an HTTP 200 reply was read. The JSON status is left to the callers (PageBean).
	 */
	public static boolean isResponseError(ApiResponse rep) {
		// A 304 or 500 reply counts as an error even though its runState is 1.
		return rep == null || rep.getRunState() != 1 || rep.getHttpCode() != HttpURLConnection.HTTP_OK;
	}

	public static CommonError buildCommonError(ApiResponse rep) {
		if (rep == null) {
			return new CommonError(0, null, 0, null, null);
		}
		return new CommonError(rep.getRunState(), null, rep.getHttpCode(), rep.getHttpReason(), null);
	}

	/**
	 * The reply came but could not be parsed.
	 */
	public static CommonError buildParseError(ApiResponse rep, String detail) {
		if (rep == null) {
			return new CommonError(0, "parse error", 0, null, detail);
		}
		return new CommonError(rep.getRunState(), "parse error", rep.getHttpCode(), rep.getHttpReason(), detail);
	}
}
