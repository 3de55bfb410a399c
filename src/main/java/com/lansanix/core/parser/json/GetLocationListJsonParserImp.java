/*
 * Parses a response holding area and sort lists into a LocationAndGrder2Property attached to a
 * PageBean. Areas from data.arealist become ordered map keys, each mapped to its ring places, and
 * data.orderlist becomes a list of Filter built from id and name. Both parts are optional: the
 * property object is set as data whenever data is an object, and a missing array simply leaves
 * that part unset.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.LocationAndGrder2Property;
import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.domain.Filter;
import com.lansanix.domain.Place;
import com.lansanix.utils.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetLocationListJsonParserImp implements IParser {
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
					LocationAndGrder2Property propertys = new LocationAndGrder2Property();
					JSONObject data = (JSONObject)dataValue;
					dataValue = data.optJSONArray("arealist");
					if(dataValue instanceof JSONArray){
						JSONObject cache;
						// A LinkedHashMap keeps the server's area order after a leading entry with
						// an empty id and a null value list, which always comes first.
						Map<Place, List<Place>> placeMap = new LinkedHashMap<Place, List<Place>>();
						placeMap.put(new Place("", "全城"), null);
						JSONArray sps = (JSONArray)dataValue;
						Place p;
						for(int i=0; i<sps.length(); i++){
							cache = sps.optJSONObject(i);
							if(cache != null){
								Place key = new Place(cache.optString("areaid"),cache.optString("name"));
								List<Place> value = new ArrayList<Place>();
								JSONArray cacheArr = cache.optJSONArray("ringlist");
								// A catch-all entry with an empty id is prepended only when the
								// area has rings; an area without rings maps to an empty list, not
								// null. For example, area B with no ringlist gives B=[], while
								// area A with one ring gives A=[catch-all, ring].
								if (cacheArr != null && cacheArr.length() > 0) {
									value.add(new Place("", "全部"));
									JSONObject cacheData;
									for (int j = 0; j < cacheArr.length(); j++) {
										cacheData = cacheArr.optJSONObject(j);
										if (cacheData != null) {
											p = new Place(cacheData.optString("ringid"), cacheData.optString("name"));
											value.add(p);
										}
									}
								}
								
								placeMap.put(key, value);
							}
						}
						propertys.setPlaces(placeMap);
					}
					

					dataValue = data.optJSONArray("orderlist");
					if(dataValue instanceof JSONArray){
						JSONArray sps = (JSONArray)dataValue;
						List<Filter> filterList = new ArrayList<Filter>();
						JSONObject cache;
						for (int i = 0; i < sps.length(); i++) {
							cache = sps.optJSONObject(i);
							if (cache != null) {
								filterList.add(new Filter(cache.optString("id"), cache.optString("name")));
							}
						}
						propertys.setFilters(filterList);
					}
					bean.setData(propertys);
					
				}
			} catch (Exception e) {
				bean = null;
				Logger.i("--->UN GetLocationListJsonParserImp.parser err!");
			}
		}
		
		return (T) bean;
	}

}
