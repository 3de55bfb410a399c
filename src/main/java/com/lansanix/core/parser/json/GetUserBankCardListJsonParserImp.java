/*
 * Builds a PageBean holding a list of BankCard from a JSON response, taking status and msg from
 * the top level and one card per object in data.list, built from id, name, cardcode and icourl.
 * Null or empty input, or any exception while parsing, returns null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.BankCard;
import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserBankCardListJsonParserImp implements IParser{
		
	@SuppressWarnings("unchecked")
	@Override
	public <T> T parser(byte[] b) {
		PageBean<List<BankCard>> bean=null;
		if(b==null||b.length==0){
			return (T) bean;
		}
		try{
			bean=new PageBean<List<BankCard>>();
			JSONObject jo=new JSONObject(new String(b));
			bean.setStatus(jo.optInt("status"));
			bean.setErrorMsg(jo.optString("msg"));
			Object obj=jo.optJSONObject("data");
			if(obj instanceof JSONObject){
				JSONObject dj=(JSONObject)obj;
				Object listValue=dj.optJSONArray("list");
				// If data.list is absent or not an array, no data is set at all; an empty array
				// instead sets an empty list.
				if(listValue instanceof JSONArray){
					JSONArray ja=(JSONArray)listValue;
					List<BankCard> items=new ArrayList<BankCard>();
					for(int i=0;i<ja.length();i++){
						JSONObject cache=ja.optJSONObject(i);
						if(cache!=null){
							items.add(new BankCard(cache.optString("id"),
									cache.optString("name"),cache.optString("cardcode"),cache.optString("icourl")));
						}
					}
					bean.setData(items);
				}
			}
		}catch(Exception e){
			Logger.e("--->UN GetUserBankCardListJsonParserImp.parser err!");
			bean=null;
		}
		return (T) bean;
	}

}
