/*
 * Requests a withdrawal from the user's account. The card id and amount passed to the constructor
 * are posted with the user_dealdraw method and the current session id. perform reports the reply
 * through the task callback as an error or a parsed PageBean.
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

/**
 * 账户提现
 */
public class WithdrawalsTask extends AbsMainApiTask {

	public interface CallBack extends TaskCallBack<PageBean<?>> {

	}

	private String nns_cardid;
	private String nns_price;

	/**
	 * Card id and price are kept as strings and sent unchanged; no amount format or range is
	 * checked here.
	 */
	public WithdrawalsTask(String cardid, String price) {
		this.setRequestMethod(1);
		this.nns_cardid = cardid;
		this.nns_price = price;
	}

	@Override
	public List<NameValuePair> getPostForm() {
		List<NameValuePair> forms = new ArrayList<NameValuePair>();
		forms.add(new NameValue("nns_method", "user_dealdraw"));
		forms.add(new NameValue("nns_sessionid", GlobalLogic.getInstance().getSessonId()));
		forms.add(new NameValue("nns_cardid", this.nns_cardid));
		forms.add(new NameValue("nns_price", this.nns_price));

		return GeneralUtils.buildHttpPostParams(forms);
	}

	@Override
	public String getUrl() {
		return ApiConstant.HOST_API_URI;
	}

	@Override
	public String getTaskName() {
		return "user_dealdraw";
	}

	@Override
	public void perform(ApiResponse rep) {
		// Two paths reach onError: a server error result, built by buildCommonError, and a body
		// the NULL parser turns into null, built by buildParseError.
		if (ApiTools.isResponseError(rep)) {
			mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
		} else {
			PageBean<?> bean = (PageBean<?>) ParserFactroy.getParser(ParserFactroy.PARSER_CLAZZ.NULL).parser(rep.getContents());
			if (bean == null) {
				mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildParseError(rep, null));
			} else {
				mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), bean);
			}
		}
	}

}
