/*
 * Fetches one page of the user's withdrawal history. It pairs the global session with a paging
 * value set at construction, posts to the shared host, and delivers either
 * PageBean<WithdrawalsList> or an error to the callback.
 */
package com.lansanix.core.task;

import com.lansanix.core.ApiConstant;
import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.WithdrawalsList;
import com.lansanix.core.AbsMainApiTask;
import com.lansanix.core.domain.NameValue;
import com.lansanix.core.parser.ParserFactroy;
import com.lansanix.logic.GlobalLogic;
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 用户取款历史
 * 参数： nns_method --- 请求的类型，nns_sessionid --- 用户登陆返回的session Id nns_nextval
 * ---上次传回的尾期值
 */
public class GetWithdrawalsListTask extends AbsMainApiTask {
	/**
	 * The paging value is kept for the life of the task, so each further page needs a new task
	 * holding the value from the previous reply.
	 */
	private String nns_nextval;

	public GetWithdrawalsListTask(String nns_nextval) {
		setRequestMethod(1);
		this.nns_nextval = nns_nextval;
	}

	@Override
	public List<NameValuePair> getPostForm() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValue("nns_method", "user_dealdraw_list"));
		// The session is read when the form is built, so it reflects the login state at send time.
		params.add(new NameValue("nns_sessionid", GlobalLogic.getInstance().getSessonId()));
		params.add(new NameValue("nns_nextval", nns_nextval));
		return GeneralUtils.buildHttpPostParams(params);
	}

	@Override
	public String getUrl() {
		return ApiConstant.HOST_API_URI;
	}

	@Override
	public String getTaskName() {
		// The task name is the same string as the nns_method value sent above.
		return "user_dealdraw_list";
	}

	public interface CallBack extends TaskCallBack<PageBean<WithdrawalsList>> {

	}

	@Override
	public void perform(ApiResponse rep) {
		if (ApiTools.isResponseError(rep)) {
			mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
		} else {
			// The raw cast leaves the content type unchecked, so GET_WITHDRAWALS_LIST must yield a
			// WithdrawalsList content.
			PageBean<WithdrawalsList> info = (PageBean) ParserFactroy
					.getParser(ParserFactroy.PARSER_CLAZZ.GET_WITHDRAWALS_LIST).parser(rep.getContents());

			if (null == info) {
				mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildParseError(rep, null));
			} else {
				mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), info);
			}
		}
	}
}
