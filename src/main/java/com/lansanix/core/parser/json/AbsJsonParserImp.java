/*
 * Base parser that wraps a response in a PageBean holding status and errormsg and hands the data
 * object to a subclass's dataParser. Null or empty input, or any exception during parsing, returns
 * null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import org.json.JSONObject;

public abstract class AbsJsonParserImp implements IParser {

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
				bean.setErrorMsg(jo.optString("errormsg"));
				bean.setData(dataParser(jo.optJSONObject("data")));
				
			} catch (Exception e) {
				bean = null;
				Logger.i("--->UN UserLoginJsonParserImp.parser err!");
			}
		}
		
		return (T) bean;
	}

	/**
	 * May receive null when data is absent or is not an object.
	 */
	abstract <Result> Result dataParser(JSONObject jo);
	
}
