/*
 * Places a recharge order for an amount given as a String, posting "user_dealrecharge" with the
 * session id and nns_price. The USER_RECHARGE parser turns the reply into a PageBean<String>. A
 * server error or a null parse goes to onError; otherwise onSuccess gets the data.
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
 * 充值-下单
 */
public class RechargeTask extends AbsMainApiTask {
    /**
     * The amount is kept as text and posted exactly as given, so formatting such as "10" versus
     * "10.00" is up to the caller; no numeric check is made.
     */
    private String nns_price;

    public interface CallBack extends TaskCallBack<PageBean<String>> {

    }

    public RechargeTask(String nns_price) {
        this.setRequestMethod(1);
        this.nns_price = nns_price;
    }

    @Override
    public List<NameValuePair> getPostForm() {
        List<NameValuePair> nvlists = new ArrayList<NameValuePair>();
        nvlists.add(new NameValue("nns_method", "user_dealrecharge"));//接口方法
        // The session id is taken from GlobalLogic each time the form is built, so it reflects the
        // session when the request is sent rather than when the task was constructed.
        nvlists.add(new NameValue("nns_sessionid", GlobalLogic.getInstance().getSessonId()));//登录令牌
        nvlists.add(new NameValue("nns_price", nns_price));//充值金额
        return GeneralUtils.buildHttpPostParams(nvlists);
    }

    @Override
    public String getUrl() {
        return ApiConstant.HOST_API_URI;
    }

    @Override
    public String getTaskName() {
        return "user_dealrecharge";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
                    ApiTools.buildCommonError(rep));
        } else {
            PageBean<String> data = (PageBean) ParserFactroy
                    .getParser(ParserFactroy.PARSER_CLAZZ.USER_RECHARGE).parser(rep.getContents());
            if (data == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
                        ApiTools.buildParseError(rep, null));
            } else {
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), data);
            }
        }
    }

}
