/*
 * Publishes a parking space for a time window by posting "park_pub" with the park id, begin and
 * end time, and the session id read when the form is built. The reply is parsed with the NULL
 * parser choice into an untyped PageBean. perform calls onError for a server error or a null
 * parse, and onSuccess otherwise.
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

public class ReportCarSpaceTask extends AbsMainApiTask {

    /**
     * The begin time is posted as nns_begtime, while OrderSaveTask sends its start as
     * nns_starttime, so the key names differ between the two calls.
     */
    private String nns_begtime;
    private String nns_endtime;
    private String nns_parkid;

    public interface CallBack extends TaskCallBack<PageBean<?>> {

    }

    /**
     * The times are passed as Strings and posted unchanged; nothing checks that the begin time
     * comes before the end time.
     */
    public ReportCarSpaceTask(String nns_parkid, String nns_begtime, String nns_endtime) {
        this.setRequestMethod(1);
        this.nns_parkid = nns_parkid;
        this.nns_begtime = nns_begtime;
        this.nns_endtime = nns_endtime;

    }

    @Override
    public List<NameValuePair> getPostForm() {
        List<NameValuePair> nvlists = new ArrayList<>();
        nvlists.add(new NameValue("nns_method", "park_pub"));//接口方法
        nvlists.add(new NameValue("nns_sessionid", GlobalLogic.getInstance().getSessonId()));//登录令牌
        nvlists.add(new NameValue("nns_parkid", nns_parkid));//车位编号
        nvlists.add(new NameValue("nns_begtime", nns_begtime));//开始时间
        nvlists.add(new NameValue("nns_endtime", nns_endtime));//结束时间
        return GeneralUtils.buildHttpPostParams(nvlists);
    }

    @Override
    public String getUrl() {
        return ApiConstant.HOST_API_URI;
    }

    @Override
    public String getTaskName() {
        // "report_car_space" is independent of the "park_pub" method name sent in the form.
        return "report_car_space";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {

            PageBean<?> data = (PageBean) ParserFactroy.getParser(ParserFactroy.PARSER_CLAZZ.NULL).parser(rep.getContents());
            if (data == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildParseError(rep, null));
            } else {
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), data);
            }
        }
    }

}
