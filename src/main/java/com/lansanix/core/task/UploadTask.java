/*
 * Builds the parameter maps for a multipart profile upload. One map holds the text fields plus a
 * signature over their values; a separate map names the photo file.
 */
package com.lansanix.core.task;

import com.lansanix.logic.GlobalLogic;
import com.lansanix.utils.GeneralUtils;
import com.lansanix.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 构建用户资料上传参数
 */
public class UploadTask {

	
	
	/**
	 * 上传用户资料
	 */
	public static Map<String, String> buildUploadUserParams(String nns_realname,String nns_nickname,int nns_gender,String nns_idcard){
		Map<String, String> newParams = new HashMap<String, String>();
		newParams.put("nns_method", "user_editinfo");
		newParams.put("nns_sessionid", GlobalLogic.getInstance().getSessonId());
		newParams.put("nns_realname", buildStringValue(nns_realname));
		newParams.put("nns_nickname", buildStringValue(nns_nickname));
		// Gender 0 is sent as an empty string and any other value as its decimal text, so 2
		// becomes "2".
		newParams.put("nns_gender", nns_gender == 0 ? "" : String.valueOf(nns_gender));
		newParams.put("nns_idcard", buildStringValue(nns_idcard));
		StringBuffer buffer = new StringBuffer();
		// The signature input is each value's MD5 joined in HashMap iteration order, taken before
		// nns_sign itself is added.
		for(String key:newParams.keySet()){
			buffer.append(GeneralUtils.MD5(newParams.get(key)));
		}
		newParams.put("nns_sign", GeneralUtils.MD5(buffer.toString()));
		
		// 日志中不输出会话id
		Map<String, String> logParams = new HashMap<String, String>(newParams);
		logParams.remove("nns_sessionid");
		Logger.i("--->UN UploadTask.buildUploadVideoParams : " + logParams);
		
		return newParams;
	}
	
	/**
	 * 上传用户资料图片
	 */
	public static Map<String, String> buildUploadUserFiles(String nns_photofile){
		Map<String, String> newParams = new HashMap<String, String>();
		newParams.put("nns_photofile", buildStringValue(nns_photofile));
		Logger.i("--->UN UploadTask.buildUploadVideoFiles : " + newParams);
		return newParams;
	}
	
	
	private static String buildStringValue(String in){
		return in == null ? "" : in;
	}
}
