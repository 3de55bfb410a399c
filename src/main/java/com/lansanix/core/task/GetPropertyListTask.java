/*
 * Queries a page of property entries filtered by location, area, ring and ordering, then delivers
 * the parsed page to the callback. All six filter values are fixed at construction and copied into
 * the form in a fixed order after the method name. No session id is sent. perform sends response
 * errors and null parse results to onError; only a parsed page reaches onSuccess. Paging is driven
 * by the caller supplying nns_nextval for each request.
 */
package com.lansanix.core.task;

import com.lansanix.core.ApiConstant;
import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.PropertyList;
import com.lansanix.core.AbsMainApiTask;
import com.lansanix.core.domain.NameValue;
import com.lansanix.core.parser.ParserFactroy;
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * <p/>
 * Description:获取物业列表信息
 * <p/>
 */
public class GetPropertyListTask extends AbsMainApiTask {
    private String nns_gpslng;
    private String nns_gpslat;
    private String nns_nextval;
    private String nns_area;
    private String nns_ring;
    private String nns_order;

    /**
     * Every parameter is a String and they are assigned by name, not position. Passing nns_gpslng
     * and nns_gpslat in the wrong order still compiles but swaps the two form values.
     */
    public GetPropertyListTask(String nns_gpslng, String nns_gpslat, String nns_nextval, String nns_area, String nns_ring, String nns_order) {
        setRequestMethod(1);
        this.nns_area = nns_area;
        this.nns_gpslat = nns_gpslat;
        this.nns_gpslng = nns_gpslng;
        this.nns_nextval = nns_nextval;
        this.nns_order = nns_order;
        this.nns_ring = nns_ring;

    }


    public interface CallBack extends AbsMainApiTask.TaskCallBack<PageBean<PropertyList>> {
    }

    @Override
    public List<NameValuePair> getPostForm() {
        // Values are added even when null or empty. The form always carries seven entries in the
        // order method, nns_gpslng, nns_gpslat, nns_nextval, nns_area, nns_ring, nns_order.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValue("nns_method", "building_list"));
        params.add(new NameValue("nns_gpslng", nns_gpslng));
        params.add(new NameValue("nns_gpslat", nns_gpslat));
        params.add(new NameValue("nns_nextval", nns_nextval));
        params.add(new NameValue("nns_area", nns_area));
        params.add(new NameValue("nns_ring", nns_ring));
        params.add(new NameValue("nns_order", nns_order));
        return GeneralUtils.buildHttpPostParams(params);
    }

    @Override
    public String getUrl() {
        return ApiConstant.HOST_API_URI;
    }

    @Override
    public String getTaskName() {
        return "get_property_list";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {
            // The GET_PROPERTY_LIST parser result is cast unchecked to PageBean of PropertyList.
            // Its item type must match what the callback expects.
            PageBean<PropertyList> data = (PageBean) ParserFactroy.getParser(ParserFactroy.PARSER_CLAZZ.GET_PROPERTY_LIST).parser(rep.getContents());
            if (data == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildParseError(rep, null));
            } else {
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), data);
            }
        }
    }

}
