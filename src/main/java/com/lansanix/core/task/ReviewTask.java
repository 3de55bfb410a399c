/*
 * Saves a rating for an order through the main API. The five-argument constructor captures the
 * review values. getPostForm adds the method name score_save and the session id. perform turns the
 * reply into an error callback or a PageBean success callback.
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
 * 评价 服务器
 */
public class ReviewTask extends AbsMainApiTask {

    /**
     * Leaves all five review fields null and does not call setRequestMethod, unlike the
     * five-argument constructor.
     */
    public ReviewTask() {

    }

    public interface CallBack extends TaskCallBack<PageBean<?>> {

    }

    private String nns_orderid;
    private String nns_type;
    private String nns_score;
    private String nns_anonymous;
    private String nns_content;

    /**
     * The values are stored exactly as given, with no checks; score and anonymous are strings, so
     * the caller chooses their text format.
     */
    public ReviewTask(String orderid, String type, String score,
                      String anonymous, String nns_content) {
        this.setRequestMethod(1);
        this.nns_orderid = orderid;
        this.nns_type = type;
        this.nns_score = score;
        this.nns_anonymous = anonymous;
        this.nns_content = nns_content;
    }

    @Override
    public List<NameValuePair> getPostForm() {
        List<NameValuePair> forms = new ArrayList<NameValuePair>();
        forms.add(new NameValue("nns_method", "score_save"));
        forms.add(new NameValue("nns_sessionid", GlobalLogic.getInstance()
                .getSessonId()));
        forms.add(new NameValue("nns_orderid", this.nns_orderid));
        forms.add(new NameValue("nns_type", this.nns_type));
        forms.add(new NameValue("nns_score", this.nns_score));
        forms.add(new NameValue("nns_anonymous", this.nns_anonymous));
        forms.add(new NameValue("nns_content", this.nns_content));

        return GeneralUtils.buildHttpPostParams(forms);
    }

    @Override
    public String getUrl() {
        return ApiConstant.HOST_API_URI;
    }

    @Override
    public String getTaskName() {
        // The task name is the same text as the nns_method value sent in the form.
        return "score_save";
    }

    @Override
    public void perform(ApiResponse rep) {
        // A response flagged as an error skips parsing entirely; otherwise a null parse result is
        // reported as a parse error rather than a success.
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
                    ApiTools.buildCommonError(rep));
        } else {
            PageBean<?> bean = (PageBean<?>) ParserFactroy.getParser(
                    ParserFactroy.PARSER_CLAZZ.NULL).parser(rep.getContents());
            if (bean == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep),
                        ApiTools.buildParseError(rep, null));
            } else {
                mTaskCallBack
                        .onSuccess(new ApiTaskInfo(getTaskId(), rep), bean);
            }
        }
    }

}
