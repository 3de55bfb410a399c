/*
 * Logs a user in with a phone number, a password and a device code. The form adds a fixed device
 * type to these values. A successful reply is parsed with the same parser as the user-info task
 * and passed to the callback as PageBean<User>. perform itself stores nothing, so any use of the
 * returned session is left to the listener.
 */
package com.lansanix.core.task;

import com.lansanix.core.ApiConstant;
import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.User;
import com.lansanix.core.AbsMainApiTask;
import com.lansanix.core.domain.NameValue;
import com.lansanix.core.parser.ParserFactroy;
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 用户登陆
 * 参数： nns_method --- 请求的类型，nns_telephone---用户的电话、手机号； nns_password --- 用户的密码；
 * nns_devicecode ----- 设备号，设备唯一识别码
 */
public class LoginTask extends AbsMainApiTask {
	private String nns_telephone, nns_password;
	private String nns_devicecode;

	/**
	 * The third argument is the device code, and it is stored as nns_devicecode.
	 */
	public LoginTask(String nns_telephone, String nns_password, String code) {
		setRequestMethod(1);
		this.nns_telephone = nns_telephone;
		this.nns_password = nns_password;
		this.nns_devicecode = code;
	}

	@Override
	public List<NameValuePair> getPostForm() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The form holds five pairs in a fixed order: method, telephone, password, device code,
		// then device type.
		params.add(new NameValue("nns_method", "user_login"));
		params.add(new NameValue("nns_telephone", nns_telephone));
		params.add(new NameValue("nns_password", nns_password));
		params.add(new NameValue("nns_devicecode", nns_devicecode));
		// The device type is the constant "2" on every login and cannot be changed through the
		// constructor.
		params.add(new NameValue("nns_devicetype", "2"));
		return GeneralUtils.buildHttpPostParams(params);
	}

	@Override
	public String getUrl() {
		return ApiConstant.HOST_API_URI;
	}

	@Override
	public String getTaskName() {
		return "login";
	}

	public interface CallBack extends TaskCallBack<PageBean<User>> {

	}

	@Override
	public void perform(ApiResponse rep) {
		if (ApiTools.isResponseError(rep)) {
			mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
		} else {
			// GET_USER_INFO is reused here, so a login success has the same shape as
			// GetUserInfoTask's result.
			PageBean<User> info = (PageBean) ParserFactroy
					.getParser(ParserFactroy.PARSER_CLAZZ.GET_USER_INFO).parser(rep.getContents());

			if (null == info) {
				mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildParseError(rep, null));

			} else {
				mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), info);
			}
		}
	}
}
