/*
 * Fetches one page of comments for a parking entry and passes the parsed page to the callback. The
 * paging value and the park id are both fixed at construction. The session id is fetched from
 * GlobalLogic as the form is built. perform gives onError a common error on a response error or a
 * parse error on a null result; otherwise onSuccess gets the page.
 */
package com.lansanix.core.task;

import com.lansanix.core.ApiConstant;
import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.ReviewList;
import com.lansanix.core.AbsMainApiTask;
import com.lansanix.core.domain.NameValue;
import com.lansanix.core.parser.ParserFactroy;
import com.lansanix.logic.GlobalLogic;
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * <p/>
 * Description:获取评论列表信息
 * <p/>
 */
public class GetReviewListTask extends AbsMainApiTask {
    private String nns_nextval;
    private String nns_parkid;

    /**
     * Both arguments are Strings, paging value first and park id second. Swapping them at a call
     * site compiles but sends each in the other's field.
     */
    public GetReviewListTask(String nns_nextval,String nns_parkid) {
        setRequestMethod(1);
        this.nns_nextval = nns_nextval;
        this.nns_parkid=nns_parkid;
    }


    public interface CallBack extends AbsMainApiTask.TaskCallBack<PageBean<ReviewList>> {
    }

    @Override
    public List<NameValuePair> getPostForm() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValue("nns_method", "park_info_comment_list"));
        params.add(new NameValue("nns_sessionid", GlobalLogic.getInstance().getSessonId()));
        params.add(new NameValue("nns_nextval", nns_nextval));
        // A new park needs a new task, since nns_parkid is set only in the constructor.
        params.add(new NameValue("nns_parkid", nns_parkid));
        return GeneralUtils.buildHttpPostParams(params);
    }

    @Override
    public String getUrl() {
        return ApiConstant.HOST_API_URI;
    }

    @Override
    public String getTaskName() {
        // Matches the nns_method value sent in the form.
        return "park_info_comment_list";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {
            // The GET_REVIEW_LIST parser output is cast unchecked to PageBean of ReviewList.
            PageBean<ReviewList> data = (PageBean) ParserFactroy.getParser(ParserFactroy.PARSER_CLAZZ.GET_REVIEW_LIST).parser(rep.getContents());
            if (data == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildParseError(rep, null));
            } else {
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), data);
            }
        }
    }

}
