/*
 * Fetches the parking-space spec list from the shared API endpoint and passes the parsed page to
 * the callback. getPostForm sends only the method name, with no session or paging values. perform
 * checks for a response error first, then parses. Only a non-null parse result reaches onSuccess,
 * and every other path ends in onError.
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
import com.lansanix.domain.Place;
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * <p/>
 * Description:获取车位规格类型
 * <p/>
 */
public class GetNormListTask extends AbsMainApiTask {

    public GetNormListTask() {
        setRequestMethod(1);
    }


    /**
     * The success value nests a List of Place inside the PageBean, so the registered parser must
     * build that exact shape.
     */
    public interface CallBack extends AbsMainApiTask.TaskCallBack<PageBean<List<Place>>> {
    }

    @Override
    public List<NameValuePair> getPostForm() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValue("nns_method", "park_pect_list"));
        return GeneralUtils.buildHttpPostParams(params);
    }

    @Override
    public String getUrl() {
        return ApiConstant.HOST_API_URI;
    }

    @Override
    public String getTaskName() {
        // This name is separate from the nns_method value "park_pect_list" sent in the form, so
        // renaming one does not change the other.
        return "get_car_space_norm";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {
            // The cast from the raw PageBean is unchecked. A parser returning a different generic
            // shape would only fail where the items are read.
            PageBean<List<Place>> data = (PageBean) ParserFactroy.getParser(ParserFactroy.PARSER_CLAZZ.GET_SPACE_NORM_LIST).parser(rep.getContents());
            if (data == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildParseError(rep, null));
            } else {
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), data);
            }
        }
    }

}
