/*
 * Fetches the details of one parking space by nns_parkid under the park_info method, without a
 * session id. It delivers either the SpaceInfo bean parsed by GET_CAR_SPACE_INFO or an error to
 * the callback.
 */
package com.lansanix.core.task;

import com.lansanix.core.ApiConstant;
import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.SpaceInfo;
import com.lansanix.core.AbsMainApiTask;
import com.lansanix.core.domain.NameValue;
import com.lansanix.core.parser.ParserFactroy;
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 获取车位详情
 *
 */
public class GetCarSpaceInfoTask extends AbsMainApiTask {
	/**
	 * Sent unchanged as nns_parkid, and it is the only value in the form that the caller supplies.
	 */
	private String nns_parkid;

	public GetCarSpaceInfoTask(String nns_parkid) {
		setRequestMethod(1);
		this.nns_parkid = nns_parkid;
	}

	@Override
	public List<NameValuePair> getPostForm() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValue("nns_method", "park_info"));
		params.add(new NameValue("nns_parkid", nns_parkid));
		return GeneralUtils.buildHttpPostParams(params);
	}

	@Override
	public String getUrl() {
		return ApiConstant.HOST_API_URI;
	}

	@Override
	public String getTaskName() {
		// Here the task name is the same text as the server method, unlike several other tasks.
		return "park_info";
	}

	@Override
	public void perform(ApiResponse rep) {
		// A failed response is reported with buildCommonError and never reaches the parser. A
		// response that parses to null is reported with buildParseError.
		if (ApiTools.isResponseError(rep)) {
			mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
					ApiTools.buildCommonError(rep));
			return;
		}
		else {
			PageBean<SpaceInfo> bean = (PageBean) ParserFactroy.getParser(
					ParserFactroy.PARSER_CLAZZ.GET_CAR_SPACE_INFO).
					parser(rep.getContents());

			if (bean == null) {
				mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
						ApiTools.buildParseError(rep, null));
				return;
			} else {
				mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), bean);
			}
		}

	}

	public interface CallBack extends TaskCallBack<PageBean<SpaceInfo>> {
	}
}
