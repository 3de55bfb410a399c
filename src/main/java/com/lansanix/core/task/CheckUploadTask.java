/*
 * Asks the API host for version information (nns_method version) by posting the given code number,
 * and delivers the reply, parsed into a PageBean<Upload>, to the callback. Unlike the other tasks
 * here, it sends no session id.
 */
package com.lansanix.core.task;

import com.lansanix.core.ApiConstant;
import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.Upload;
import com.lansanix.core.AbsMainApiTask;
import com.lansanix.core.domain.NameValue;
import com.lansanix.core.parser.ParserFactroy;
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class CheckUploadTask extends AbsMainApiTask {

    private String ver;

    public CheckUploadTask(String ver) {
        setRequestMethod(1);
        // ver is sent as nns_codenum exactly as passed; a null is not replaced.
        this.ver = ver;
    }

    @Override
    public List<NameValuePair> getPostForm() {
        List<NameValuePair> mList = new ArrayList<NameValuePair>();

        mList.add(new NameValue("nns_method", "version"));
        mList.add(new NameValue("nns_codenum", ver));
        return GeneralUtils.buildHttpPostParams(mList);
    }

    @Override
    public String getUrl() {
        return ApiConstant.HOST_API_URI;
    }

    @Override
    public String getTaskName() {
        return "check_upload";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {
            // The result is cast to PageBean<Upload>; the cast is unchecked, so a bean holding
            // other data would only fail where the Upload is read.
            PageBean<Upload> bean = (PageBean<Upload>) ParserFactroy.getParser(ParserFactroy.PARSER_CLAZZ.UPLOAD).parser(rep.getContents());
            if (bean == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildParseError(rep, null));
            } else {
                // Success is reported for any non-null bean, so the callback must check its status
                // and whether an Upload is present.
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), bean);
            }
        }
    }

    public interface CallBack extends TaskCallBack<PageBean<Upload>> {
    }
}
