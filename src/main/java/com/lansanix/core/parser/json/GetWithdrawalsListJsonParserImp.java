/*
 * Parses a withdrawal history response into a PageBean<WithdrawalsList>. It copies status and msg,
 * stores data.nextval as the paging value and turns each object in data.list into a Withdrawals
 * built from id, cardname, cardcode, price, state and createtime. Empty input or any exception
 * yields null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.bean.Withdrawals;
import com.lansanix.bean.WithdrawalsList;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetWithdrawalsListJsonParserImp implements IParser{
		
	@SuppressWarnings("unchecked")
	@Override
	public <T> T parser(byte[] b) {
		PageBean<WithdrawalsList> bean=null;
		if(b==null||b.length==0){
			return (T) bean;
		}
		try{
			bean=new PageBean<WithdrawalsList>();
			JSONObject jo=new JSONObject(new String(b));
			bean.setStatus(jo.optInt("status"));
			bean.setErrorMsg(jo.optString("msg"));
			Object obj=jo.optJSONObject("data");
			if(obj instanceof JSONObject){
				WithdrawalsList cacheList=new WithdrawalsList();
				JSONObject dj=(JSONObject)obj;
				cacheList.setNextVal(dj.optString("nextval"));
				Object listValue=dj.optJSONArray("list");
				// When list is missing, the WithdrawalsList is still returned with nextval set and
				// its withdrawals left unassigned.
				if(listValue instanceof JSONArray){
					JSONArray ja=(JSONArray)listValue;
					List<Withdrawals> cacheItem=new ArrayList<Withdrawals>();
					for(int i=0;i<ja.length();i++){
						JSONObject cache=ja.optJSONObject(i);
						// Non-object array items are dropped rather than stopping the loop.
						if(cache!=null){
							cacheItem.add(new Withdrawals(cache.optString("id"),cache.optString("cardname"),cache.optString("cardcode"),cache.optString("price"),
									cache.optString("state"),cache.optString("createtime")));
						}
					}
					cacheList.setWithdrawals(cacheItem);
				}
				bean.setData(cacheList);
			}
		}catch(Exception e){
			Logger.e("--->UN GetWithdrawalsListJsonParserImp.parser err!");
			bean=null;
		}
		return (T) bean;
	}

}
