/*
 * Reads status and msg into a PageBean and, when data is an object, stores its parkid string as
 * the bean's data. Without a data object the bean still comes back with data unset; empty input or
 * a parse error returns null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import org.json.JSONObject;

public class AddUserCarSpaceJsonParserImp implements IParser {
	@SuppressWarnings("unchecked")
	@Override
	public <T> T parser(byte[] bb) {
		PageBean<T> bean = null;
		if(bb != null && bb.length != 0){
			try {
				bean = new PageBean<T>();
				JSONObject jo = new JSONObject(new String(bb));
				// 解析基本页面PageBean
				bean.setStatus(jo.optInt("status"));
				bean.setErrorMsg(jo.optString("msg"));
				Object dataValue = jo.optJSONObject("data");
				if(dataValue instanceof JSONObject){
					JSONObject dj = (JSONObject)dataValue;
					bean.setData((T)dj.optString("parkid"));
				}
			} catch (Exception e) {
				bean = null;
				Logger.i("--->UN AddUserCarSpaceJsonParserImp.parser err!");
			}
		}
		
		return (T) bean;
	}
}
