/*
 * Extracts the session id from a JSON reply: status and msg go on a PageBean, and data.sessionid
 * becomes its data when data is an object; null or empty bytes and parse errors give null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import org.json.JSONObject;

public class SessionIdJsonParserImp implements IParser {

	@Override
	public <T> T parser(byte[] response) {
		PageBean  bean = null;
		if (response != null && response.length != 0) {
			try {
				bean = new PageBean();
				JSONObject jo = new JSONObject(new String(response));
				// optInt yields 0 when status is missing.
				bean.setStatus(jo.optInt("status"));
				bean.setErrorMsg(jo.optString("msg"));
				Object obj = jo.optJSONObject("data");
				if (obj instanceof JSONObject) {
					JSONObject dj = (JSONObject) obj;
					bean.setData(dj.optString("sessionid"));
				}
			} catch (Exception e) {
				Logger.i("--->UN RegisterJsonParserImp.parser err!");
				bean = null;
			}
		}
		return (T) bean;
	}

}
