/*
 * Reads status and msg into a PageBean and keeps only data.modisessionid as the bean's data when
 * data is an object. A missing data object leaves data unset, while null or empty input and any
 * parse error return null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import org.json.JSONObject;

public class ForgotPwdStringJsonParserImp implements IParser {
	@SuppressWarnings("unchecked")
	@Override
	public <T> T parser(byte[] bb) {
		PageBean bean = null;
		if(bb != null && bb.length != 0){
			try {
				bean = new PageBean();
				JSONObject jo = new JSONObject(new String(bb));
				// 解析基本页面PageBean
				bean.setStatus(jo.optInt("status"));
				bean.setErrorMsg(jo.optString("msg"));
				Object dataValue = jo.optJSONObject("data");
				if(dataValue instanceof JSONObject){
					JSONObject dj = (JSONObject)dataValue;
					bean.setData(dj.optString("modisessionid"));
				}
			} catch (Exception e) {
				bean = null;
				Logger.i("--->UN ForgotPwdStringJsonParserImp.parser err!");
			}
		}
		
		return (T) bean;
	}
}
