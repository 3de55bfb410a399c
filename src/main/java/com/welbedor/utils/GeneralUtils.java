/*
 * Turns failed API replies into toasts. checkResultHeadError tells whether a PageBean reply
 * failed, buildGeneralLogicError shows the server's message for such a reply, and
 * buildGeneralHttpError logs the task and picks a message by HTTP code.
 */
package com.welbedor.utils;

import android.content.Context;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.utils.Logger;

/**
 * 接口结果的通用处理。Not the same class as com.lansanix.utils.GeneralUtils (MD5, post
 * parameters).
 */
public class GeneralUtils {

	/**
	 * @return true when the reply is missing or its status is not 0 (an error)
	 */
	public static boolean checkResultHeadError(PageBean<?> info) {
		return info == null || info.getStatus() != 0;
	}

	/**
	 * Shows the server's error message, or a general one when it sent none.
	 */
	public static void buildGeneralLogicError(Context context, PageBean<?> info) {
		String msg = info == null ? null : info.getErrorMsg();
		// A message made only of spaces also counts as none.
		if (msg == null || msg.trim().length() == 0) {
			msg = "操作失败,请稍后重试";
		}
		UITools.ShowLogicErrorCustomToast(context, msg);
	}

	/**
	 * taskInfo and error may be null.
	 */
	public static void buildGeneralHttpError(Context context, ApiTaskInfo taskInfo, CommonError error) {
		int httpCode = error == null ? 0 : error.getHttpCode();
		Logger.e("GeneralUtils", "http error, task "
				+ (taskInfo == null ? "-" : String.valueOf(taskInfo.getTaskId()))
				+ ", http code " + httpCode);
		// Codes of 0 or below, as when error is null, get the network message; a 404, for example,
		// shows "服务器错误(404),请稍后重试".
		if (httpCode == 200) {
			// The reply arrived but could not be parsed.
			UITools.ShowLogicErrorCustomToast(context, "数据错误,请稍后重试");
		} else if (httpCode > 0) {
			UITools.ShowLogicErrorCustomToast(context, "服务器错误(" + httpCode + "),请稍后重试");
		} else {
			UITools.ShowLogicErrorCustomToast(context, "网络连接失败,请检查网络后重试");
		}
	}
}
