/*
 * Fetches one order's details by order id and hands the parsed page to the callback. The order id
 * is stored once at construction. The session id is read from GlobalLogic each time getPostForm
 * runs, so the form reflects the session current at send time rather than at creation. perform
 * routes response errors and null parse results to onError and everything else to onSuccess.
 */
package com.lansanix.core.task;

import com.lansanix.core.ApiConstant;
import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.bean.OrderInfo;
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
 * 获取订单信息
 */
public class GetOrderInfoTask extends AbsMainApiTask {
    /**
     * Set only by the constructor and sent unchanged as the nns_orderid form value.
     */
    private String nns_orderid;

    public GetOrderInfoTask(String nns_orderid) {
        setRequestMethod(1);
        this.nns_orderid = nns_orderid;

    }


    public interface CallBack extends AbsMainApiTask.TaskCallBack<PageBean<OrderInfo>> {
    }

    @Override
    public List<NameValuePair> getPostForm() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValue("nns_method", "order_info"));
        // Looked up here rather than in the constructor, so a session established after the task
        // was created is still sent.
        params.add(new NameValue("nns_sessionid", GlobalLogic.getInstance().getSessonId()));
        params.add(new NameValue("nns_orderid", nns_orderid));
        return GeneralUtils.buildHttpPostParams(params);
    }

    @Override
    public String getUrl() {
        return ApiConstant.HOST_API_URI;
    }

    @Override
    public String getTaskName() {
        return "order_info";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {
            // Uses the GET_ORDER_INFO parser. The raw result is cast unchecked to PageBean of
            // OrderInfo.
            PageBean<OrderInfo> data = (PageBean) ParserFactroy.getParser(ParserFactroy.PARSER_CLAZZ.GET_ORDER_INFO).parser(rep.getContents());
            if (data == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildParseError(rep, null));
            } else {
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), data);
            }
        }
    }

}
