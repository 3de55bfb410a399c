/*
 * Submits a user_device_save request with name, photo, code and owner details, and passes the
 * parsed reply to the registered callback. The constructor stores the five values, getPostForm
 * adds the method name and current session id in front of them, and perform maps the response to
 * an error or a success.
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

public class AddUserCarTask extends AbsMainApiTask {

    private String nns_name;
    private String nns_photo;
    private String nns_code;
    private String nns_ownername;
    private String nns_ownerphone;

    /**
     * Values are stored as given; null or empty strings are not rejected here and go into the form
     * unchanged.
     */
    public AddUserCarTask(String nns_name, String nns_photo, String nns_code, String nns_ownername, String nns_ownerphone) {
        setRequestMethod(1);
        this.nns_name = nns_name;
        this.nns_photo = nns_photo;
        this.nns_code = nns_code;
        this.nns_ownername = nns_ownername;
        this.nns_ownerphone = nns_ownerphone;
    }

    @Override
    public List<NameValuePair> getPostForm() {
        List<NameValuePair> mList = new ArrayList<NameValuePair>();

        mList.add(new NameValue("nns_method", "user_device_save"));
        // Read from GlobalLogic each time the form is built, so it follows the current session.
        mList.add(new NameValue("nns_sessionid", GlobalLogic.getInstance().getSessonId()));
        mList.add(new NameValue("nns_name",nns_name));
        mList.add(new NameValue("nns_photo",nns_photo));
        mList.add(new NameValue("nns_code",nns_code));
        mList.add(new NameValue("nns_ownername",nns_ownername));
        mList.add(new NameValue("nns_ownerphone",nns_ownerphone));

        return GeneralUtils.buildHttpPostParams(mList);
    }

    @Override
    public String getUrl() {
        return ApiConstant.HOST_API_URI;
    }

    @Override
    public String getTaskName() {
        return "add_user_car";
    }

    @Override
    public void perform(ApiResponse rep) {
        // An error response is reported through ApiTools.buildCommonError and never reaches the
        // parser.
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {
            PageBean<?> bean = (PageBean<?>) ParserFactroy.getParser(ParserFactroy.PARSER_CLAZZ.NULL).parser(rep.getContents());
            // Null means the body could not be parsed, and this becomes a parse error built from
            // the same response.
            if (bean == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildParseError(rep, null));
            } else {
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), bean);
            }
        }
    }

    public interface CallBack extends TaskCallBack<PageBean<?>> {
    }
}
