/*
 * Parses a parking-space list response into a PageBean of CarSpace entries: status and msg come
 * from the top level, and each object in data.list supplies parkid, photourl, title, price, score,
 * timelimit, rental and the integer ispub. Null or empty bytes, or any exception during parsing,
 * produce null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.CarSpace;
import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserCarSpaceListJsonParserImp implements IParser{
		
	@SuppressWarnings("unchecked")
	@Override
	public <T> T parser(byte[] b) {
		PageBean<List<CarSpace>> bean=null;
		if(b==null||b.length==0){
			return (T) bean;
		}
		try{
			bean=new PageBean<List<CarSpace>>();
			JSONObject jo=new JSONObject(new String(b));
			bean.setStatus(jo.optInt("status"));
			bean.setErrorMsg(jo.optString("msg"));
			Object obj=jo.optJSONObject("data");
			if(obj instanceof JSONObject){
				JSONObject dj=(JSONObject)obj;
				Object listValue=dj.optJSONArray("list");
				if(listValue instanceof JSONArray){
					JSONArray ja=(JSONArray)listValue;
					List<CarSpace> spaces=new ArrayList<CarSpace>();
					for(int i=0;i<ja.length();i++){
						JSONObject cache=ja.optJSONObject(i);
						if(cache!=null){
							// ispub is read with optInt, so a missing or non-numeric value becomes
							// 0; the other fields, score included, stay strings.
							spaces.add(new CarSpace(cache.optString("parkid"),
									cache.optString("photourl"),cache.optString("title"),
									cache.optString("price"),cache.optString("score"),
									cache.optString("timelimit"),cache.optString("rental"),cache.optInt("ispub")));
						}
					}
					bean.setData(spaces);
				}
			}
		}catch(Exception e){
			Logger.e("--->UN GetUserCarSpaceListJsonParserImp.parser err!");
			bean=null;
		}
		return (T) bean;
	}

}
