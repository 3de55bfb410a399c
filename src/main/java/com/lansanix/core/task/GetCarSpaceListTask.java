/*
 * Asks for the parking spaces of a building under the building_park_list method, passing six
 * caller-supplied strings. The SpaceList bean from the GET_CAR_SPACE_LIST parser, or an error,
 * goes to the callback. No session id is sent, so the request does not read GlobalLogic state.
 * Every field is a String, so the format of the times and of the ordering is whatever the caller
 * passes.
 */
package com.lansanix.core.task;

import com.lansanix.core.ApiConstant;
import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.SpaceList;
import com.lansanix.core.AbsMainApiTask;
import com.lansanix.core.domain.NameValue;
import com.lansanix.core.parser.ParserFactroy;
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class GetCarSpaceListTask extends AbsMainApiTask {
	/**
	 * Each field is copied to the form key of the same name, in declaration order.
	 */
	private String nns_buildid;
	private String nns_nextval;
	private String nns_pect;
	private String nns_starttime;
	private String nns_endtime;
	private String nns_order;

	public GetCarSpaceListTask(String nns_buildid, String nns_nextval,
			String nns_pect, String nns_starttime, String nns_endtime,
			String nns_order) {
		// This is the same request method value, 1, that every other task in this package passes.
		setRequestMethod(1);
		this.nns_buildid = nns_buildid;
		this.nns_nextval = nns_nextval;
		this.nns_pect = nns_pect;
		this.nns_starttime = nns_starttime;
		this.nns_endtime = nns_endtime;
		this.nns_order = nns_order;
	}

	@Override
	public List<NameValuePair> getPostForm() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValue("nns_method", "building_park_list"));
		params.add(new NameValue("nns_buildid", nns_buildid));
		params.add(new NameValue("nns_nextval", nns_nextval));
		params.add(new NameValue("nns_pect", nns_pect));
		params.add(new NameValue("nns_starttime", nns_starttime));
		params.add(new NameValue("nns_endtime", nns_endtime));
		params.add(new NameValue("nns_order", nns_order));
		return GeneralUtils.buildHttpPostParams(params);
	}

	@Override
	public String getUrl() {
		return ApiConstant.HOST_API_URI;
	}

	@Override
	public String getTaskName() {
		return "building_park_list";
	}

	@Override
	public void perform(ApiResponse rep) {
		// Error responses return before parsing. Otherwise the parser result decides between
		// onError and onSuccess.
		if (ApiTools.isResponseError(rep)) {
			mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
					ApiTools.buildCommonError(rep));
			return;
		}
		else {
			PageBean<SpaceList> bean = (PageBean) ParserFactroy.getParser(
					ParserFactroy.PARSER_CLAZZ.GET_CAR_SPACE_LIST).
					parser(rep.getContents());

			// A null bean means the body could not be parsed into a SpaceList page.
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
	 * Typed to PageBean<SpaceList> to match what perform passes to onSuccess.
	 */
	public interface CallBack extends TaskCallBack<PageBean<SpaceList>> {
	}
}
