/*
 * Reads only status and msg from a response into a PageBean<Object> and ignores any data; null or
 * empty input, or JSON that fails to parse, returns null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import org.json.JSONObject;

public class NoneJsonParserImp implements IParser{

	@Override
	public <T> T parser(byte[] b) {
		PageBean<Object> bean=null;
		if(b==null||b.length==0){
			return (T) bean;
		}
		try{
			bean=new PageBean<Object>();
			JSONObject jo=new JSONObject(new String(b));
			bean.setStatus(jo.optInt("status"));
			bean.setErrorMsg(jo.optString("msg"));
		}catch(Exception e){
			Logger.i("--->UN UserLoginJsonParserImp.parser err!");
			bean=null;
		}
		return (T) bean;
	}

}
