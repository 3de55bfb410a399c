/*
 * Logs the current session out by posting its id to the shared host. The session is captured when
 * the task is constructed, and the reply is not handled.
 */
package com.lansanix.core.task;

import com.lansanix.core.ApiConstant;
import com.lansanix.api.domain.ApiResponse;
import com.lansanix.core.AbsMainApiTask;
import com.lansanix.core.domain.NameValue;
import com.lansanix.logic.GlobalLogic;
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 退出
 * 参数： nns_method --- 请求的类型，nns_sessionid --- 用户登陆返回的session Id
 */
public class LogoutTask extends AbsMainApiTask {
	private String nns_sessionid;

	public LogoutTask() {
		setRequestMethod(1);
		// The session is captured here, not in getPostForm, so logout sends the id that was
		// current at construction even if GlobalLogic changes afterwards.
		this.nns_sessionid = GlobalLogic.getInstance().getSessonId();
	}

	@Override
	public List<NameValuePair> getPostForm() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValue("nns_method", "user_logout"));
		params.add(new NameValue("nns_sessionid", nns_sessionid));
		return GeneralUtils.buildHttpPostParams(params);
	}

	@Override
	public String getUrl() {
		return ApiConstant.HOST_API_URI;
	}

	@Override
	public String getTaskName() {
		return "logout";
	}

	/**
	 * No callback is invoked, so callers get no success or error notice from this class.
	 */
	@Override
	public void perform(ApiResponse rep) {
	}
}
