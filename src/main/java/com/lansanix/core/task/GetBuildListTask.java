/*
 * Requests the buildings for an area and ring, optionally narrowed by a search term, under the
 * parksave_build_list method with the current session id. The reply is parsed by the
 * GET_BUILE_LIST parser into a list of Place objects and handed to the callback. Any failure is
 * reported as an error instead.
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
import com.lansanix.domain.Place;
import com.lansanix.logic.GlobalLogic;
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 获取楼盘列表，或通过搜索获取楼盘的匹配列列表
 *
 */
public class GetBuildListTask extends AbsMainApiTask {

	/**
	 * The field names differ from the form keys: nns_area is sent as nns_areaid and nns_ring as
	 * nns_ringid.
	 */
	private String nns_area;

	private String nns_ring;

	private String nns_search;

	public GetBuildListTask(String nns_area, String nns_ring, String nns_search) {
		setRequestMethod(1);
		this.nns_area = nns_area;
		this.nns_ring = nns_ring;
		this.nns_search = nns_search;
	}

	@Override
	public List<NameValuePair> getPostForm() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValue("nns_method", "parksave_build_list"));
		params.add(new NameValue("nns_sessionid",
				GlobalLogic.getInstance().getSessonId()));
		params.add(new NameValue("nns_areaid", nns_area));
		params.add(new NameValue("nns_ringid", nns_ring));
		// The search field is always added, whatever value the caller passed.
		params.add(new NameValue("nns_search", nns_search));
		return GeneralUtils.buildHttpPostParams(params);
	}

	@Override
	public String getUrl() {
		return ApiConstant.HOST_API_URI;
	}

	@Override
	public String getTaskName() {
		return "parksave_build_list";
	}

	@Override
	public void perform(ApiResponse rep) {
		if (ApiTools.isResponseError(rep)) {
			mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
					ApiTools.buildCommonError(rep));
			return;
		}
		else {
			// A null bean from the parser is treated as a parse failure. A bean holding an empty
			// list still counts as success.
			PageBean<List<Place>> bean = (PageBean) ParserFactroy.getParser(
					ParserFactroy.PARSER_CLAZZ.GET_BUILE_LIST).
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

	/**
	 * The type argument matches the List<Place> bean given to onSuccess.
	 */
	public interface CallBack extends TaskCallBack<PageBean<List<Place>>> {
	}

}
