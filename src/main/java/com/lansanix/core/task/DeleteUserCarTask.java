/*
 * Deletes one entry on the server by its id. getPostForm sends the user_device_del method, the
 * current session id and that id, and getUrl names the endpoint. perform then turns the reply into
 * exactly one onError or onSuccess call on mTaskCallBack.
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
import com.lansanix.logic.GlobalLogic;
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class DeleteUserCarTask extends AbsMainApiTask {

	/**
	 * The id of the entry to delete, sent unchanged as the nns_id field.
	 */
	private String nns_id;

	public DeleteUserCarTask(String nns_id) {
		setRequestMethod(1);
		this.nns_id = nns_id;
	}

	@Override
	public List<NameValuePair> getPostForm() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValue("nns_method", "user_device_del"));
		// The session id is read each time getPostForm is called, not captured in the constructor,
		// so the form carries whichever session is current at that moment.
		params.add(new NameValue("nns_sessionid", GlobalLogic.getInstance()
				.getSessonId()));
		params.add(new NameValue("nns_id", nns_id));
		return GeneralUtils.buildHttpPostParams(params);
	}

	@Override
	public String getUrl() {
		return ApiConstant.HOST_API_URI;
	}

	@Override
	public String getTaskName() {
		return "user_device_del";
	}

	@Override
	public void perform(ApiResponse rep) {
		// A response error is reported with the common error and stops here. Otherwise the body
		// goes through the NULL parser, and a null result is reported as a parse error instead of
		// being passed to onSuccess.
		if (ApiTools.isResponseError(rep)) {
			mTaskCallBack
					.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools
							.buildCommonError(rep));
			return;
		} else {

			PageBean<?> bean = (PageBean) ParserFactroy
					.getParser(ParserFactroy.PARSER_CLAZZ.NULL)
					.parser(rep.getContents());

			if (bean == null) {
				mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
						ApiTools.buildParseError(rep, null));
				return;
			} else {
				mTaskCallBack
						.onSuccess(new ApiTaskInfo(getTaskId(), rep), bean);
			}
		}
	}

	/**
	 * Callers implement this to receive the PageBean that perform hands to onSuccess.
	 */
	public interface CallBack extends TaskCallBack<PageBean<?>> {
	}

}
