/*
 * Fetches the details of one parking space owned by the user. Unlike most tasks here, it takes the
 * session id from the caller instead of reading GlobalLogic, and it sends that id with the park
 * id. The reply is parsed into PageBean<UserSpaceInfo> or reported as an error.
 */
package com.lansanix.core.task;

import com.lansanix.core.ApiConstant;
import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.UserSpaceInfo;
import com.lansanix.core.AbsMainApiTask;
import com.lansanix.core.domain.NameValue;
import com.lansanix.core.parser.ParserFactroy;
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 我的车位详细信息
 * 参数： nns_method --- 请求的类型，nns_sessionid --- 用户登陆返回的session Id
 * nns_parkid --- 车位id
 */
public class GetUserSpaceInfoTask extends AbsMainApiTask {
	private String nns_parkid;
	/**
	 * The caller supplies this value and it is never refreshed, so a task keeps sending the same
	 * session even if GlobalLogic's session changes.
	 */
	private String sessionid;

	/**
	 * Both parameters are Strings, so passing them in the wrong order still compiles; the session
	 * comes first and the park id second.
	 */
	public GetUserSpaceInfoTask(String sessionid, String nns_parkid) {
		setRequestMethod(1);
		this.nns_parkid = nns_parkid;
		this.sessionid = sessionid;
	}

	@Override
	public List<NameValuePair> getPostForm() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValue("nns_method", "my_park_info"));
		params.add(new NameValue("nns_sessionid", sessionid));
		params.add(new NameValue("nns_parkid", nns_parkid));
		return GeneralUtils.buildHttpPostParams(params);
	}

	@Override
	public String getUrl() {
		return ApiConstant.HOST_API_URI;
	}

	@Override
	public String getTaskName() {
		return "my_park_info";
	}

	public interface CallBack extends TaskCallBack<PageBean<UserSpaceInfo>> {

	}

	@Override
	public void perform(ApiResponse rep) {
		if (ApiTools.isResponseError(rep)) {
			mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
		} else {
			// The GET_USER_SPACE_INFO parser must return a page whose content is UserSpaceInfo,
			// because the raw cast does not check this.
			PageBean<UserSpaceInfo> info = (PageBean) ParserFactroy
					.getParser(ParserFactroy.PARSER_CLAZZ.GET_USER_SPACE_INFO).parser(rep.getContents());

			if (null == info) {
				mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildParseError(rep, null));
			} else {
				mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), info);
			}
		}
	}
}
