/*
 * Sends the user's real name, nickname, gender and id card number under the user_editinfo method,
 * along with the current session id. The parsed reply is reported to mTaskCallBack. No field is
 * checked here, and every value goes to the form as given.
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

public class EditUserInfoTask extends AbsMainApiTask {

	private String nns_realname;

	private String nns_nickname;

	/**
	 * Sent as its decimal text, so 1 becomes the field value "1".
	 */
	private int nns_gender;

	private String nns_idcard;

	public EditUserInfoTask(String nns_realname, String nns_nickname,
			int nns_gender, String nns_idcard) {
		setRequestMethod(1);
		this.nns_realname = nns_realname;
		this.nns_nickname = nns_nickname;
		this.nns_gender = nns_gender;
		this.nns_idcard = nns_idcard;
	}

	@Override
	public List<NameValuePair> getPostForm() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValue("nns_method", "user_editinfo"));
		// The session id is taken when getPostForm runs, not at construction.
		params.add(new NameValue("nns_sessionid", GlobalLogic.getInstance()
				.getSessonId()));
		params.add(new NameValue("nns_realname", nns_realname));
		params.add(new NameValue("nns_nickname", nns_nickname));
		params.add(new NameValue("nns_gender", String.valueOf(nns_gender)));
		params.add(new NameValue("nns_idcard", nns_idcard));
		return GeneralUtils.buildHttpPostParams(params);
	}

	@Override
	public String getUrl() {
		return ApiConstant.HOST_API_URI;
	}

	@Override
	public String getTaskName() {
		// This name differs from the nns_method value user_editinfo, and changing one leaves the
		// other unchanged.
		return "edit_user_info";
	}

	@Override
	public void perform(ApiResponse rep) {
		// There is no early return here, but the else branch gives the same outcome: exactly one
		// of onError or onSuccess is called.
		if (ApiTools.isResponseError(rep)) {
			mTaskCallBack
					.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools
							.buildCommonError(rep));
		}
		else {
			// The NULL parser kind is used, so what matters is only whether parsing yields a bean.
			// A null bean becomes a parse error.
			PageBean<?> bean = (PageBean) ParserFactroy
					.getParser(ParserFactroy.PARSER_CLAZZ.NULL)
					.parser(rep.getContents());
			if (bean == null) {
				mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
						ApiTools.buildParseError(rep, null));

			} else {
				mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), bean);
			}
		}

	}

	public interface CallBack extends TaskCallBack<PageBean<?>> {

	}
}
