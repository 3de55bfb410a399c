/*
 * Posts a complaint or suggestion under the "complaint" method, carrying its type, contact phone,
 * photos value and text, and reports back an untyped PageBean. Unlike the other tasks here, the
 * form carries no nns_sessionid, so the request does not depend on GlobalLogic's login state. The
 * reply is first checked for a server error, then parsed with the NULL parser choice. A null parse
 * becomes a parse error; anything else is a success.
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
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class PutComplanintListTask extends AbsMainApiTask {

    private String nns_content;

    private String nns_photos;

    private String nns_telephone;

    private String nns_type;

    public interface CallBack extends TaskCallBack<PageBean<?>> {

    }

    /**
     * The argument order (type, telephone, photos, content) matches the form order. All four are
     * Strings, so a swap still compiles.
     */
    public PutComplanintListTask(String nns_type, String nns_telephone,
                                 String nns_photos, String nns_content) {
        this.setRequestMethod(1);
        this.nns_type = nns_type;
        this.nns_telephone = nns_telephone;
        this.nns_photos = nns_photos;
        this.nns_content = nns_content;

    }

    @Override
    public List<NameValuePair> getPostForm() {
        List<NameValuePair> nvlists = new ArrayList<>();
        nvlists.add(new NameValue("nns_method", "complaint"));//接口方法
        nvlists.add(new NameValue("nns_type", nns_type));//投诉建议类型
        nvlists.add(new NameValue("nns_telephone", nns_telephone));//联系电话
        // The photos value is sent as one String, exactly as passed in.
        nvlists.add(new NameValue("nns_photos", nns_photos));//投诉附图
        nvlists.add(new NameValue("nns_content", nns_content));//投诉详情
        return GeneralUtils.buildHttpPostParams(nvlists);
    }

    @Override
    public String getUrl() {
        return ApiConstant.HOST_API_URI;
    }

    @Override
    public String getTaskName() {
        // This is the same string as the nns_method value sent.
        return "complaint";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
                    ApiTools.buildCommonError(rep));
        } else {
            // The cast to raw PageBean leaves the item type unchecked, so callers receive a
            // PageBean<?>.
            PageBean<?> data = (PageBean) ParserFactroy.getParser(ParserFactroy.PARSER_CLAZZ.NULL)
                    .parser(rep.getContents());
            if (data == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
                        ApiTools.buildParseError(rep, null));
            } else {
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), data);
            }
        }
    }

}
