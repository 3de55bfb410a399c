/*
 * Parses a paged lessee response into a PageBean holding a LesseeList with the data.nextval string
 * and one Lessee for each object in data.list. Null or empty input, or any parse error, returns
 * null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.Lessee;
import com.lansanix.bean.LesseeList;
import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetLesseeListJsonParserImp implements IParser {

	@SuppressWarnings("unchecked")
	@Override
	public <T> T parser(byte[] bb) {
		PageBean<LesseeList> bean = null;
		if(bb != null && bb.length != 0){
			try {
				bean = new PageBean<LesseeList>();
				JSONObject jo = new JSONObject(new String(bb));
				// 解析基本页面PageBean
				bean.setStatus(jo.optInt("status"));
				bean.setErrorMsg(jo.optString("msg"));
				
				Object dataValue = jo.optJSONObject("data");
				if(dataValue instanceof JSONObject){
					JSONObject dj = (JSONObject)dataValue;
					// The LesseeList is set as data whenever data is an object, even if list is
					// missing, in which case no lessee list is stored on it.
					LesseeList cacheList = new LesseeList();
					cacheList.setNextVal(dj.optString("nextval"));
					
					dataValue = dj.optJSONArray("list");
					if(dataValue instanceof JSONArray){
						JSONArray ja = (JSONArray)dataValue;
						List<Lessee> lesees = new ArrayList<Lessee>();
						JSONObject cache;
						for (int i = 0; i < ja.length(); i++) {
							cache = ja.optJSONObject(i);
							if (cache != null) {
								// Arguments are positional: orderid, photourl, title, price,
								// score, timelimit, rental, state; only state is read as an int,
								// so a missing or non-numeric state becomes 0.
								lesees.add(new Lessee(cache.optString("orderid"), cache.optString("photourl"), 
										cache.optString("title"), cache.optString("price"), cache.optString("score"), 
										cache.optString("timelimit"), cache.optString("rental"), cache.optInt("state")));
							}
						}
						cacheList.setLessees(lesees);
					}
					bean.setData(cacheList);
				}
			} catch (Exception e) {
				bean = null;
				Logger.e("--->UN GetPropertyListJsonParserImp.parser err!");
			}
		}
		
		return (T) bean;
	}

}
