/*
 * Registers a new user. The constructor takes the username, phone, verification code, password and
 * verification-code key. getPostForm adds the device id from DeviceInfo and a fixed device type
 * "2" under the "user_reg" method, and sends no session id. The GET_USER_INFO parser turns the
 * reply into a PageBean<User>, which perform passes to onSuccess. A server error or a null parse
 * goes to onError.
 */
package com.lansanix.core.task;

import com.lansanix.core.ApiConstant;
import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.tools.ApiTools;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.User;
import com.lansanix.core.AbsMainApiTask;
import com.lansanix.core.domain.NameValue;
import com.lansanix.core.parser.ParserFactroy;
import com.lansanix.logic.DeviceInfo;
import com.lansanix.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class RegisterTask extends AbsMainApiTask {

    private String nns_password;
    private String nns_telephone;
    private String nns_username;
    private String nns_vercode;
    private String nns_vercodekey;

    public interface CallBack extends TaskCallBack<PageBean<User>> {

    }

    /**
     * Takes five positional Strings in the order username, telephone, vercode, password,
     * vercodekey. The form uses the same order, and a swap compiles without warning.
     */
    public RegisterTask(String nns_username, String nns_telephone, String nns_vercode, String nns_password, String nns_vercodekey) {
        this.setRequestMethod(1);
        this.nns_username = nns_username;
        this.nns_telephone = nns_telephone;
        this.nns_vercode = nns_vercode;
        this.nns_password = nns_password;
        this.nns_vercodekey = nns_vercodekey;

    }

    @Override
    public List<NameValuePair> getPostForm() {
        List<NameValuePair> nvlists = new ArrayList<>();
        nvlists.add(new NameValue("nns_method", "user_reg"));//接口方法
        nvlists.add(new NameValue("nns_username", nns_username));//用户名
        nvlists.add(new NameValue("nns_telephone", nns_telephone));//手机号码
        nvlists.add(new NameValue("nns_vercode", nns_vercode));//验证码
        nvlists.add(new NameValue("nns_password", nns_password));//登陆密码
        // The key is sent alongside nns_vercode, although the constructor takes the two as
        // separate arguments with the password between them.
        nvlists.add(new NameValue("nns_vercodekey", nns_vercodekey));//验证码KEY
        // The device id is read from DeviceInfo when the form is built and is not stored in the
        // task.
        nvlists.add(new NameValue("nns_devicecode", DeviceInfo.getInstance().getDeviceId()));//设备唯一标示
        nvlists.add(new NameValue("nns_devicetype", "2"));//设备类型
        return GeneralUtils.buildHttpPostParams(nvlists);
    }

    @Override
    public String getUrl() {
        return ApiConstant.HOST_API_URI;
    }

    @Override
    public String getTaskName() {
        // This returns "register" while nns_method is "user_reg"; the two strings are set
        // independently.
        return "register";
    }

    @Override
    public void perform(ApiResponse rep) {
        if (ApiTools.isResponseError(rep)) {
            this.mTaskCallBack.onError(new ApiTaskInfo(this.getTaskId(), rep), ApiTools.buildCommonError(rep));
        } else {
            PageBean<User> data = (PageBean) ParserFactroy.getParser(ParserFactroy.PARSER_CLAZZ.GET_USER_INFO).parser(rep.getContents());
            if (data == null) {
                this.mTaskCallBack.onError(new ApiTaskInfo(this.getTaskId(), rep), ApiTools.buildParseError(rep, null));
            } else {
                this.mTaskCallBack.onSuccess(new ApiTaskInfo(this.getTaskId(), rep), data);
            }
        }
    }

}
