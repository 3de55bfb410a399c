/*
 * Reads the status and msg of a user-info response into a PageBean<Object> and leaves its data
 * unset; empty input or a parse error returns null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import org.json.JSONObject;

public class GetUserInfoParserImp implements IParser{
		
	@SuppressWarnings("unchecked")
	@Override
	public <T> T parser(byte[] b) {
		PageBean<Object> bean=null;
		if(b==null||b.length==0){
			return (T) bean;
		}
		try{
			bean=new PageBean<Object>();
			// Decodes with the default charset; malformed JSON throws into the catch, which
			// returns null.
			JSONObject jo=new JSONObject(new String(b));
			bean.setStatus(jo.optInt("status"));
			bean.setErrorMsg(jo.optString("msg"));
			Object obj=jo.optJSONObject("data");
			if(obj instanceof JSONObject){
				JSONObject ui=(JSONObject)obj;
			}
		}catch(Exception e){
			Logger.i("--->UN UserLoginJsonParserImp.parser err!");
			bean=null;
		}
		return (T) bean;
	}

}
