/*
 * Fetches the location list from the shared API endpoint and delivers the parsed page to the
 * caller's callback. The constructor fixes the request method. getPostForm sends only the method
 * name. perform splits the response three ways: a response error goes to onError with a common
 * error, a null parse result goes to onError with a parse error, and anything else goes to
 * onSuccess. The task holds no fields, so every form it builds is identical.
 */
package com.lansanix.core.task;

import com.lansanix.core.ApiConstant;
import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.bean.LocationAndGrder2Property;
import com.lansanix.bean.PageBean;
import com.lansanix.core.AbsMainApiTask;
import com.lansanix.core.domain.NameValue;
import com.lansanix.core.parser.ParserFactroy;
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * <p/>
 * Description:获取车位信息条件列表
 * <p/>
 */
public class GetLocationListTask extends AbsMainApiTask {

    public GetLocationListTask() {
        setRequestMethod(1);
    }


    /**
     * Callers implement this to receive a PageBean of LocationAndGrder2Property on success;
     * perform reports through the inherited mTaskCallBack.
     */
    public interface CallBack extends AbsMainApiTask.TaskCallBack<PageBean<LocationAndGrder2Property>> {
    }

    @Override
    public List<NameValuePair> getPostForm() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValue("nns_method", "location_list"));
        return GeneralUtils.buildHttpPostParams(params);
    }

    @Override
    public String getUrl() {
        return ApiConstant.HOST_API_URI;
    }

    @Override
    public String getTaskName() {
        return "get_location_list";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {
            // The parser is chosen by the GET_LOCATION_LIS key and its result is cast unchecked,
            // so whatever that parser returns must be a PageBean of LocationAndGrder2Property or
            // callers fail later when reading items.
            PageBean<LocationAndGrder2Property> data = (PageBean) ParserFactroy.getParser(ParserFactroy.PARSER_CLAZZ.GET_LOCATION_LIS).parser(rep.getContents());
            if (data == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildParseError(rep, null));
            } else {
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), data);
            }
        }
    }

}
