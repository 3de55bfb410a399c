/*
 * Builds the two maps an upload-photo request needs: the signed text parameters, and the file
 * entry keyed nns_photofile.
 */
package com.lansanix.core.task;

import com.lansanix.logic.GlobalLogic;
import com.lansanix.utils.GeneralUtils;
import com.lansanix.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AddSpaceUploadTask {

	public static Map<String, String> buildUploadUserParams(String method) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("nns_method", "uploadphoto");
		params.put("nns_type", method);
		params.put("nns_sessionid", GlobalLogic.getInstance().getSessonId());
		// sign = MD5 of the concatenated MD5s of all parameter values
		StringBuffer sb = new StringBuffer();
		// Values are hashed in HashMap iteration order, which does not follow insertion order;
		// nns_sign is added only afterwards, so it never hashes itself.
		Set<String> keys = params.keySet();
		for (String key : keys) {
			sb.append(GeneralUtils.MD5(params.get(key)));
		}
		String sign = GeneralUtils.MD5(sb.toString());
		params.put("nns_sign", sign);
		Logger.i("--->UN UploadTask.buildUploadVideoParams : " + params.keySet());
		return params;
	}

	public static Map<String, String> buildUploadUserFiles(String file) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("nns_photofile", buildStringValue(file));
		Logger.i("--->UN UploadTask.buildUploadVideoFiles : " + params);
		return params;
	}

	private static String buildStringValue(String value) {
		// A null path becomes an empty string, so the map never holds null.
		if (value == null) {
			return "";
		}
		return value;
	}
	
}
