/*
 * Reads status and msg into a PageBean and, when data is an object, stores data.id as the bean's
 * data; optString gives an empty string when id is missing. Empty input or a parse error returns
 * null instead of a bean.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import org.json.JSONObject;

public class DefaultStringJsonParserImp implements IParser {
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
					bean.setData(dj.optString("id"));
				}
			} catch (Exception e) {
				bean = null;
				Logger.i("--->UN DefaultStringJsonParserImp.parser err!");
			}
		}
		
		return (T) bean;
	}
}
