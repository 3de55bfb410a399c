/*
 * Fetches the logged-in user's profile using the session held by GlobalLogic, then delivers it as
 * PageBean<User>. The flow matches the other tasks except for one constructor flag.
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
import com.lansanix.logic.GlobalLogic;
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 获取用户信息
 * 参数： nns_method --- 请求的类型，nns_sessionid --- 用户登陆返回的session Id
 */
public class GetUserInfoTask extends AbsMainApiTask {
	public GetUserInfoTask() {
		setRequestMethod(1);
		// Of the tasks here, only this one sets the UI-safe flag to false. What that flag changes
		// is decided by the base class.
		setIsUiSafe(false);
	}

	@Override
	public List<NameValuePair> getPostForm() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValue("nns_method", "user_info"));
		params.add(new NameValue("nns_sessionid", GlobalLogic.getInstance().getSessonId()));
		return GeneralUtils.buildHttpPostParams(params);
	}

	@Override
	public String getUrl() {
		return ApiConstant.HOST_API_URI;
	}

	@Override
	public String getTaskName() {
		return "get_user_info";
	}

	public interface CallBack extends TaskCallBack<PageBean<User>> {

	}

	@Override
	public void perform(ApiResponse rep) {
		if (ApiTools.isResponseError(rep)) {
			mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
		} else {
			// This is the same parser constant that LoginTask uses, so both tasks deliver the same
			// PageBean<User> shape.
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
