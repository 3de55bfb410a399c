/*
 * Parses a response body into a PageBean carrying a TransactionList, copying top-level status and
 * msg, data.nextval, and one Transaction per object in data.list. Empty input or any thrown
 * exception gives null instead of a bean.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.bean.Transaction;
import com.lansanix.bean.TransactionList;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTransactionListJsonParserImp implements IParser{
		
	@SuppressWarnings("unchecked")
	@Override
	public <T> T parser(byte[] b) {
		PageBean<TransactionList> bean=null;
		if(b==null||b.length==0){
			return (T) bean;
		}
		try{
			bean=new PageBean<TransactionList>();
			// Decodes with the platform default charset; text that is not a JSON object throws and
			// is caught below, which nulls the bean.
			JSONObject jo=new JSONObject(new String(b));
			bean.setStatus(jo.optInt("status"));
			bean.setErrorMsg(jo.optString("msg"));
			Object obj=jo.optJSONObject("data");
			if(obj instanceof JSONObject){
				TransactionList cacheList=new TransactionList();
				JSONObject dj=(JSONObject)obj;
				cacheList.setNextVal(dj.optString("nextval"));
				Object listValue=dj.optJSONArray("list");
				if(listValue instanceof JSONArray){
					JSONArray ja=(JSONArray)listValue;
					List<Transaction> cacheItem=new ArrayList<Transaction>();
					for(int i=0;i<ja.length();i++){
						JSONObject cache=ja.optJSONObject(i);
						// Non-object entries are skipped, so an array of three items where one is
						// a bare number yields two transactions.
						if(cache!=null){
							cacheItem.add(new Transaction(cache.optString("id"),cache.optString("type"),cache.optString("price"),
									cache.optString("balance"),cache.optString("createtime")));
						}
					}
					cacheList.setTransactions(cacheItem);
				}
				bean.setData(cacheList);
			}
		}catch(Exception e){
			Logger.e("--->UN GetTransactionListJsonParserImp.parser err!");
			bean=null;
		}
		return (T) bean;
	}

}
