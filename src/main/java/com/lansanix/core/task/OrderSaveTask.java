/*
 * Saves a parking reservation. The constructor captures the park id, start and end time, device
 * code, and contact name and phone. getPostForm sends them with the "order_save" method name and
 * the session id read when the form is built. perform routes the reply through ApiTools: a
 * response error goes straight to onError. Otherwise the SAVE_ORDER parser turns the contents into
 * a PageBean<String>, and a null parse becomes a parse error, so each reply leads to exactly one
 * callback call.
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
 * 预定停车-预定保存接口
 */
public class OrderSaveTask extends AbsMainApiTask {

    /**
     * The fields are declared alphabetically, but the form sends them in constructor order.
     */
    private String nns_contactphone;
    private String nns_contactuser;
    private String nns_devicecode;
    private String nns_endtime;
    private String nns_parkid;
    private String nns_starttime;

    public interface CallBack extends TaskCallBack<PageBean<String>> {

    }

    /**
     * Takes six positional Strings. Swapping, for example, the start and end time still compiles,
     * and the swapped values are posted unchanged because nothing here checks them.
     */
    public OrderSaveTask(String nns_parkid, String nns_starttime,
                         String nns_endtime, String nns_devicecode,
                         String nns_contactuser, String nns_contactphone) {
        this.setRequestMethod(1);
        this.nns_parkid = nns_parkid;
        this.nns_starttime = nns_starttime;
        this.nns_endtime = nns_endtime;
        this.nns_devicecode = nns_devicecode;
        this.nns_contactuser = nns_contactuser;
        this.nns_contactphone = nns_contactphone;
    }

    @Override
    public List<NameValuePair> getPostForm() {
        // For ("P1","s","e","D1","U1","138") the form holds eight pairs: nns_method,
        // nns_sessionid, then nns_parkid=P1, nns_starttime=s, nns_endtime=e, nns_devicecode=D1,
        // nns_contactuser=U1, nns_contactphone=138.
        List<NameValuePair> nvlists = new ArrayList<>();
        nvlists.add(new NameValue("nns_method", "order_save"));//接口方法
        nvlists.add(new NameValue("nns_sessionid", GlobalLogic.getInstance().getSessonId()));//登录令牌
        nvlists.add(new NameValue("nns_parkid", nns_parkid));//停车场ID
        nvlists.add(new NameValue("nns_starttime", nns_starttime));//开始时间
        nvlists.add(new NameValue("nns_endtime", nns_endtime));//结束时间
        nvlists.add(new NameValue("nns_devicecode", nns_devicecode));//设备编号
        nvlists.add(new NameValue("nns_contactuser", nns_contactuser));//联系人姓名
        nvlists.add(new NameValue("nns_contactphone", nns_contactphone));//联系人电话
        return GeneralUtils.buildHttpPostParams(nvlists);
    }

    @Override
    public String getUrl() {
        return ApiConstant.HOST_API_URI;
    }

    @Override
    public String getTaskName() {
        return "order_save";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
                    ApiTools.buildCommonError(rep));
        } else {
            PageBean<String> data = (PageBean) ParserFactroy
                    .getParser(ParserFactroy.PARSER_CLAZZ.SAVE_ORDER).parser(rep.getContents());
            if (data == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
                        ApiTools.buildParseError(rep, null));
            } else {
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), data);
            }
        }
    }

}
