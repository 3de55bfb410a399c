/*
 * Sends a telephone number with a verification code and its key under the user_forgetpass method,
 * with no session id. The reply is parsed by the FORGOT_PWD parser, and the resulting string bean
 * goes to the callback. Per the classes' own notes, that string is the value ForgetPwdCompleteTask
 * later sends as nns_modisessionid.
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
 * 忘记密码时，获取modisessionId
 *
 */
public class ForgetPwdTask extends AbsMainApiTask {

	private String nns_telephone;

	/**
	 * nns_vercode and nns_vercodekey are sent together, and nothing here checks that either one is
	 * set.
	 */
	private String nns_vercode;

	private String nns_vercodekey;

	public ForgetPwdTask(String nns_telephone, String nns_vercode,
			String nns_vercodekey) {
		setRequestMethod(1);
		this.nns_telephone = nns_telephone;
		this.nns_vercode = nns_vercode;
		this.nns_vercodekey = nns_vercodekey;

	}

	@Override
	public List<NameValuePair> getPostForm() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValue("nns_method", "user_forgetpass"));
		params.add(new NameValue("nns_telephone", nns_telephone));
		params.add(new NameValue("nns_vercode", nns_vercode));
		params.add(new NameValue("nns_vercodekey", nns_vercodekey));
		return GeneralUtils.buildHttpPostParams(params);
	}

	@Override
	public String getUrl() {
		return ApiConstant.HOST_API_URI;
	}

	@Override
	public String getTaskName() {
		// Returned as the task name only. The server method sent in the form is user_forgetpass.
		return "forgot_pwd";
	}

	@Override
	public void perform(ApiResponse rep) {
		if (ApiTools.isResponseError(rep)) {
			mTaskCallBack
					.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools
							.buildCommonError(rep));
			return;
		}

		// The raw cast to PageBean is unchecked, so the String type argument relies on the
		// FORGOT_PWD parser returning a bean whose data is a string.
		PageBean<String> bean = (PageBean) ParserFactroy.getParser(
				ParserFactroy.PARSER_CLAZZ.FORGOT_PWD).
				parser(rep.getContents());
		if (bean == null) {
			mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
					ApiTools.buildParseError(rep, null));
			return;
		} else {
			mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), bean);
		}
	}

	/**
	 * Typed to PageBean<String> to match the bean that perform passes to onSuccess.
	 */
	public interface CallBack extends TaskCallBack<PageBean<String>> {
	}

}
