/*
 * Submits a new password paired with nns_modisessionid under the user_forgetpass_save method,
 * without any nns_sessionid field. The reply becomes one onError or onSuccess call.
 */
package com.lansanix.core.task;

import com.lansanix.core.ApiConstant;
import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.bean.PageBean;
import com.lansanix.core.AbsMainApiTask;
import com.lansanix.core.domain.NameValue;
import com.lansanix.core.parser.ParserFactroy;
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 提交修改后的密码
 *
 */
public class ForgetPwdCompleteTask extends AbsMainApiTask {

	/**
	 * Sent as given in the nns_modisessionid field. This form carries it in the place where other
	 * tasks carry nns_sessionid.
	 */
	private String nns_modisessionid;

	/**
	 * The password is put into the form exactly as it was passed in.
	 */
	private String nns_password;

	public ForgetPwdCompleteTask(String nns_modisessionid, String nns_password) {
		setRequestMethod(1);
		this.nns_modisessionid = nns_modisessionid;
		this.nns_password = nns_password;

	}

	@Override
	public List<NameValuePair> getPostForm() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValue("nns_method", "user_forgetpass_save"));
		params.add(new NameValue("nns_modisessionid", nns_modisessionid));
		params.add(new NameValue("nns_password", nns_password));

		return GeneralUtils.buildHttpPostParams(params);
	}

	@Override
	public String getUrl() {
		return ApiConstant.HOST_API_URI;
	}

	@Override
	public String getTaskName() {
		// This is the task name, not the server method, and the two differ.
		return "forgot_pwd_complete";
	}

	@Override
	public void perform(ApiResponse rep) {
		if (ApiTools.isResponseError(rep)) {
			mTaskCallBack
					.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools
							.buildCommonError(rep));
			return;
		}

		// Reached only when the response carries no error. The NULL parser kind is used here, and
		// a null result is reported through buildParseError.
		PageBean<?> bean = (PageBean) ParserFactroy.getParser(
				ParserFactroy.PARSER_CLAZZ.NULL).parser(
				rep.getContents());

		if (bean == null) {
			mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
					ApiTools.buildParseError(rep, null));
			return;
		} else {
			mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), bean);
		}
	}

	public interface CallBack extends TaskCallBack<PageBean<?>> {
	}

}
