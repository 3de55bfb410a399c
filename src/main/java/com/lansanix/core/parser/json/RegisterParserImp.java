/*
 * Turns a registration reply into a PageBean whose status and message come from the top level and
 * whose data, when a data object is present, is a User with its score set; a null, empty or
 * unparsable body yields null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.bean.User;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import org.json.JSONObject;

public class RegisterParserImp implements IParser {

	@Override
	public <T> T parser(byte[] response) {
		PageBean  bean = null;
		if (response != null && response.length != 0) {
			try {
				bean = new PageBean();
				JSONObject jo = new JSONObject(new String(response));
				bean.setStatus(jo.optInt("status"));
				bean.setErrorMsg(jo.optString("msg"));
				Object obj = jo.optJSONObject("data");
				if (obj instanceof JSONObject) {
					JSONObject dj = (JSONObject) obj;
					User u = new User(dj.optString("sessionid"),dj.optString("id"),dj.optString("realname"),
							dj.optString("nickname"),dj.optInt("gender"),dj.optString("telephone"),
							dj.optString("idcard"),dj.optString("photo"));
					u.setScore(dj.optString("score"));
					bean.setData(u);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.i("--->UN register.parser err!");
				// Dropping the half-filled bean means callers see any parse failure as a plain
				// null.
				bean = null;
			}
		}
		return (T) bean;
	}

}
