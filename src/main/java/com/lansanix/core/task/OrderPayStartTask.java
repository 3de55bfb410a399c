/*
 * Builds the form for the "order_pay_start" server call on a reserved-parking order and turns the
 * reply into a PageBean of OrderPay for the caller. The constructor stores the order id and pay
 * type. getPostForm adds the current session id when the form is built. Every task here posts to
 * the same HOST_API_URI, so only the nns_method value sets this call apart. perform then makes
 * exactly one call on the inherited callback, either onError or onSuccess.
 */
package com.lansanix.core.task;

import com.lansanix.core.ApiConstant;
import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.bean.OrderPay;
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
 * 预定停车-支付接口
 */
public class OrderPayStartTask extends AbsMainApiTask {

    private String nns_paytype;
    private String nns_orderid;

    /**
     * Callers implement this so that onSuccess receives the parsed PageBean<OrderPay>.
     */
    public interface CallBack extends TaskCallBack<PageBean<OrderPay>> {

    }

    /**
     * Both values go into the form unchecked, and both are Strings, so swapping the arguments
     * still compiles and sends the order id as the pay type.
     */
    public OrderPayStartTask(String nns_orderid, String nns_paytype) {
        this.setRequestMethod(1);
        this.nns_orderid = nns_orderid;
        this.nns_paytype = nns_paytype;
    }

    @Override
    public List<NameValuePair> getPostForm() {
        List<NameValuePair> nvlists = new ArrayList<>();
        nvlists.add(new NameValue("nns_method", "order_pay_start"));//接口方法
        // The session id is read here, not in the constructor, so the value sent is whatever
        // GlobalLogic holds when the form is built, not when the task was created.
        nvlists.add(new NameValue("nns_sessionid", GlobalLogic.getInstance().getSessonId()));//登录令牌
        nvlists.add(new NameValue("nns_orderid", nns_orderid));//订单ID
        nvlists.add(new NameValue("nns_paytype", nns_paytype));//支付方式
        return GeneralUtils.buildHttpPostParams(nvlists);
    }

    @Override
    public String getUrl() {
        return ApiConstant.HOST_API_URI;
    }

    @Override
    public String getTaskName() {
        // This differs from the "order_pay_start" value sent as nns_method, and
        // OrderPaySuccessInfoTask returns this same task name.
        return "order_pay";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(
                    new ApiTaskInfo(getTaskId(), rep),
                    ApiTools.buildCommonError(rep));
        } else {
            // At run time the cast only checks that the result is a PageBean; the OrderPay item
            // type is not checked, so a mismatched parser shows up later when items are read. A
            // null result is reported below as a parse error.
            PageBean<OrderPay> data = (PageBean) ParserFactroy
                    .getParser(ParserFactroy.PARSER_CLAZZ.ORDER_PAY).parser(rep.getContents());
            if (data == null) {
                mTaskCallBack.onError(
                        new ApiTaskInfo(getTaskId(), rep),
                        ApiTools.buildParseError(rep, null));
            } else {
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), data);
            }
        }
    }

}
