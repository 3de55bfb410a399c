/*
 * Pulls data.rechargeid from a recharge response into a PageBean<String> beside status and msg;
 * empty input or a parse exception returns null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import org.json.JSONObject;

public class RechargeJsonParserImp implements IParser{
		
	@SuppressWarnings("unchecked")
	@Override
	public <T> T parser(byte[] b) {
		PageBean<String> bean=null;
		if(b==null||b.length==0){
			return (T) bean;
		}
		try{
			bean=new PageBean<String>();
			JSONObject jo=new JSONObject(new String(b));
			bean.setStatus(jo.optInt("status"));
			bean.setErrorMsg(jo.optString("msg"));
			Object obj=jo.optJSONObject("data");
			// With no data object, the bean is returned with status and msg only.
			if(obj instanceof JSONObject){
				JSONObject dj=(JSONObject)obj;
				bean.setData(dj.optString("rechargeid"));
			}
		}catch(Exception e){
			Logger.i("--->UN RechargeJsonParserImp.parser err!");
			bean=null;
		}
		return (T) bean;
	}

}
