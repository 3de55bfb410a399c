/*
 * Posts a space save request (method park_save) to the main API host and hands the parsed reply to
 * the task callback. A constructor captures the space's fields, getPostForm turns them plus the
 * current session id into the form, and perform routes the response to onError or onSuccess. The
 * two constructors name the building in two ways: one by nns_buildid, the other by address, name
 * and GPS coordinates.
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

public class AddSpaceTask extends AbsMainApiTask {

    private String nns_photos;
    private String nns_buildid;
    private String nns_pecid;
    private String nns_stano;
    private String nns_price;
    private String nns_title;
    private String nns_depict;
    private String nns_contactuser;
    private String nns_contactphone;
    private String nns_parkid;
    private String nns_buildadd;
    private String nns_buildname;
    private String nns_gpslng;
    private String nns_gpslat;

    /**
     * Names the building by id; nns_buildadd, nns_buildname, nns_gpslng and nns_gpslat stay null.
     */
    public AddSpaceTask(String nns_photos, String nns_buildid, String nns_pecid, String nns_stano, String nns_price,
                        String nns_title, String nns_depict, String nns_contactuser, String nns_contactphone, String nns_parkid) {
        setRequestMethod(1);
        this.nns_photos = nns_photos;
        this.nns_buildid = nns_buildid;
        this.nns_pecid = nns_pecid;
        this.nns_stano = nns_stano;
        this.nns_price = nns_price;
        this.nns_title = nns_title;
        this.nns_depict = nns_depict;
        this.nns_contactuser = nns_contactuser;
        this.nns_contactphone = nns_contactphone;
        this.nns_parkid = nns_parkid;
    }

    /**
     * Names the building by address, name and coordinates instead; nns_buildid stays null.
     */
    public AddSpaceTask(String nns_photos, String nns_pecid, String nns_stano, String nns_price,
                        String nns_title, String nns_depict, String nns_contactuser, String nns_contactphone, String nns_parkid
            , String nns_buildadd, String nns_buildname, String nns_gpslng, String nns_gpslat) {
        setRequestMethod(1);
        this.nns_photos = nns_photos;
        this.nns_pecid = nns_pecid;
        this.nns_stano = nns_stano;
        this.nns_price = nns_price;
        this.nns_title = nns_title;
        this.nns_depict = nns_depict;
        this.nns_contactuser = nns_contactuser;
        this.nns_contactphone = nns_contactphone;
        this.nns_parkid = nns_parkid;
        this.nns_buildadd = nns_buildadd;
        this.nns_buildname = nns_buildname;
        this.nns_gpslng = nns_gpslng;
        this.nns_gpslat = nns_gpslat;
    }


    @Override
    public List<NameValuePair> getPostForm() {
        List<NameValuePair> mList = new ArrayList<NameValuePair>();

        // Every field is added whichever constructor was used, so the form always carries all
        // sixteen entries, some of them possibly with null values.
        mList.add(new NameValue("nns_method", "park_save"));
        // The session id is read when the form is built, not at construction, so a task created
        // before login picks up the id that is current at send time.
        mList.add(new NameValue("nns_sessionid", GlobalLogic.getInstance().getSessonId()));
        mList.add(new NameValue("nns_photos",nns_photos));
        mList.add(new NameValue("nns_buildid",nns_buildid));
        mList.add(new NameValue("nns_buildadd",nns_buildadd));
        mList.add(new NameValue("nns_buildname",nns_buildname));
        mList.add(new NameValue("nns_gpslng",nns_gpslng));
        mList.add(new NameValue("nns_gpslat",nns_gpslat));
        mList.add(new NameValue("nns_pecid",nns_pecid));
        mList.add(new NameValue("nns_stano",nns_stano));
        mList.add(new NameValue("nns_price",nns_price));
        mList.add(new NameValue("nns_title",nns_title));
        mList.add(new NameValue("nns_depict",nns_depict));
        mList.add(new NameValue("nns_contactuser",nns_contactuser));
        mList.add(new NameValue("nns_contactphone",nns_contactphone));
        mList.add(new NameValue("nns_parkid",nns_parkid));

        return GeneralUtils.buildHttpPostParams(mList);
    }

    @Override
    public String getUrl() {
        return ApiConstant.HOST_API_URI;
    }

    @Override
    public String getTaskName() {
        return "save_space";
    }

    @Override
    public void perform(ApiResponse rep) {
        // Responses that ApiTools flags as errors skip parsing and are reported as a common error.
        if (ApiTools.isResponseError(rep)) {
            mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {
            // The ADD_USER_CAR_SPACE parser's result is cast to PageBean<String>; generics are
            // erased, so the data type is not checked at runtime.
            PageBean<String> bean = (PageBean<String>) ParserFactroy.getParser(ParserFactroy.PARSER_CLAZZ.ADD_USER_CAR_SPACE).parser(rep.getContents());
            // A null from the parser means the body could not be turned into a bean, and it is
            // reported as a parse error.
            if (bean == null) {
                mTaskCallBack.onError(new ApiTaskInfo(getTaskId(), rep), ApiTools.buildParseError(rep, null));
            } else {
                // The bean's status is not inspected here, so a failure status from the server
                // still arrives through onSuccess and the callback must check it.
                mTaskCallBack.onSuccess(new ApiTaskInfo(getTaskId(), rep), bean);
            }
        }
    }

    /**
     * Callers implement this to receive the PageBean<String> produced by perform.
     */
    public interface CallBack extends TaskCallBack<PageBean<String>> {
    }
}
