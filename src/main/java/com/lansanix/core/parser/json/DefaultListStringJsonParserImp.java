/*
 * Builds a PageBean from status, errormsg and a top-level suppliers array of strings, ignoring any
 * data object.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultListStringJsonParserImp implements IParser {
	@SuppressWarnings("unchecked")
	@Override
	public <T> T parser(byte[] bb) {
		PageBean<List<String>> bean = null;
		if(bb != null && bb.length != 0){
			try {
				bean = new PageBean<List<String>>();
				JSONObject jo = new JSONObject(new String(bb));
				// 解析基本页面PageBean
				bean.setStatus(jo.optInt("status"));
				bean.setErrorMsg(jo.optString("errormsg"));
				
				Object dataValue = jo.optJSONArray("suppliers");
				// If suppliers is missing or not an array, data stays unset but the bean is still
				// returned.
				if(dataValue instanceof JSONArray){
					List<String> values = new ArrayList<String>();
					JSONArray sps = (JSONArray)dataValue;
					for(int i=0; i<sps.length(); i++){
						String value = String.valueOf(sps.get(i));
						// Each entry is turned into a string first, so JSON null and a literal
						// null string in any letter case are both dropped; for example ["a", null,
						// "NULL"] yields ["a"].
						if(!value.equalsIgnoreCase("null")){
							values.add(value);
						}
					}
					
					bean.setData(values);
				}
			} catch (Exception e) {
				bean = null;
				Logger.i("--->UN DefaultListStringJsonParserImp.parser err!");
			}
		}
		
		return (T) bean;
	}
}
