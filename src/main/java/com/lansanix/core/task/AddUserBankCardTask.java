/*
 * Sends a bank card save request (user_bank_save) with the card code and holder name, then reports
 * the parsed reply to the task callback. The form is built from the fields captured in the
 * constructor plus the session id held by GlobalLogic, and perform chooses onError or onSuccess
 * from the response.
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

public class AddUserBankCardTask extends AbsMainApiTask {

    private String nns_cardcode;
    private String nns_username;

    public AddUserBankCardTask(String nns_cardcode, String nns_username) {
        setRequestMethod(1);
        this.nns_cardcode = nns_cardcode;
        this.nns_username = nns_username;
    }

    @Override
    public List<NameValuePair> getPostForm() {
        List<NameValuePair> mList = new ArrayList<NameValuePair>();

        mList.add(new NameValue("nns_method", "user_bank_save"));
        // The session id is fetched when the form is built, so it reflects the session that is
        // current when the request is sent.
        mList.add(new NameValue("nns_sessionid", GlobalLogic.getInstance().getSessonId()));
        mList.add(new NameValue("nns_cardcode",nns_cardcode));
        mList.add(new NameValue("nns_username",nns_username));

        return GeneralUtils.buildHttpPostParams(mList);
    }

    @Override
    public String getUrl() {
        return ApiConstant.HOST_API_URI;
    }

    @Override
    public String getTaskName() {
        return "add_user_bank_card";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {
            // The bean is typed PageBean<?> here, matching CallBack, so callers read no typed data
            // from it.
            PageBean<?> bean = (PageBean<?>) ParserFactroy.getParser(ParserFactroy.PARSER_CLAZZ.NULL).parser(rep.getContents());
            if (bean == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildParseError(rep, null));
            } else {
                // Any non-null bean counts as success, whatever status it carries.
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), bean);
            }
        }
    }

    public interface CallBack extends TaskCallBack<PageBean<?>> {
    }
}
