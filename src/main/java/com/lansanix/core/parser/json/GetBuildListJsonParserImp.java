/*
 * Turns a response into a PageBean whose data is a list of Place built from data.list entries,
 * each taking buildid and name. Status and msg are read first, so a bean with no data comes back
 * when data or list is absent; null or empty input or a parse error returns null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.domain.Place;
import com.lansanix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBuildListJsonParserImp implements IParser {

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
					dataValue = dj.optJSONArray("list");
					if(dataValue instanceof JSONArray){
						JSONArray ja = (JSONArray)dataValue;
						List<Place> places = new ArrayList<Place>();
						JSONObject cache;
						for (int i = 0; i < ja.length(); i++) {
							cache = ja.optJSONObject(i);
							// Entries that are not JSON objects are skipped, so the list can be
							// shorter than the array; for example [{buildid:"1",name:"A"}, 5]
							// yields one Place.
							if (cache != null) {
								places.add(new Place(cache.optString("buildid"), cache.optString("name")));
							}
						}
						bean.setData(places);
					}
					
				}
			} catch (Exception e) {
				bean = null;
				Logger.e("--->UN GetBuildListJsonParserImp.parser err!");
			}
		}
		
		return (T) bean;
	}

}
