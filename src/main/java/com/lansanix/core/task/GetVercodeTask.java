/*
 * Asks the server for a verification code for a phone number. No session is sent, so this task
 * works before login. The reply is parsed into PageBean<String> or turned into an error callback.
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
 * 获取验证码
 * 参数： nns_method --- 请求的类型，nns_telephone --- 手机号，nns_type --- 类型
 */
public class GetVercodeTask extends AbsMainApiTask {
	private String nns_telephone, nns_type;

	/**
	 * The type argument is stored as nns_type with no validation; its allowed values are not
	 * defined here.
	 */
	public GetVercodeTask(String nns_telephone, String type) {
		setRequestMethod(1);
		this.nns_telephone = nns_telephone;
		this.nns_type = type;
	}

	@Override
	public List<NameValuePair> getPostForm() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValue("nns_method", "user_vercode"));
		// The phone number is sent exactly as given, with no format check in this class.
		params.add(new NameValue("nns_telephone", nns_telephone));
		params.add(new NameValue("nns_type", nns_type));
		return GeneralUtils.buildHttpPostParams(params);
	}

	@Override
	public String getUrl() {
		return ApiConstant.HOST_API_URI;
	}

	@Override
	public String getTaskName() {
		return "get_ver_code";
	}

	/**
	 * The success payload is a PageBean whose content is a String.
	 */
	public interface CallBack extends TaskCallBack<PageBean<String>> {

	}

	@Override
	public void perform(ApiResponse rep) {
		if (ApiTools.isResponseError(rep)) {
			mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
		} else {
			// Parse failures and server errors both reach onError, but through different builders,
			// so listeners can tell them apart.
			PageBean<String> info = (PageBean) ParserFactroy
					.getParser(ParserFactroy.PARSER_CLAZZ.GET_VER_CODE).parser(rep.getContents());

			if (null == info) {
				mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildParseError(rep, null));
			} else {
				mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), info);
			}
		}
	}
}
