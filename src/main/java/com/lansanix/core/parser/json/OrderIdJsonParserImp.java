/*
 * Parses an order-creation response into a PageBean<OrderPay>, copying status and msg, plus
 * orderid and ordertn from data when data is an object. Null or empty bytes, or any parse
 * exception, return null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.OrderPay;
import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import org.json.JSONObject;

public class OrderIdJsonParserImp implements IParser{
		
	@SuppressWarnings("unchecked")
	@Override
	public <T> T parser(byte[] b) {
		PageBean<OrderPay> bean=null;
		if(b==null||b.length==0){
			return (T) bean;
		}
		try{
			bean=new PageBean<OrderPay>();
			JSONObject jo=new JSONObject(new String(b));
			bean.setStatus(jo.optInt("status"));
			bean.setErrorMsg(jo.optString("msg"));
			Object obj=jo.optJSONObject("data");
			// The OrderPay is attached only when data is an object; otherwise the payload stays
			// unset.
			if(obj instanceof JSONObject){
				OrderPay orderPay=new OrderPay();
				JSONObject dj=(JSONObject)obj;
				orderPay.setOrderId(dj.optString("orderid"));
				orderPay.setTn(dj.optString("ordertn"));
				bean.setData(orderPay);
			}
		}catch(Exception e){
			Logger.i("--->UN OrderIdJsonParserImp.parser err!");
			bean=null;
		}
		return (T) bean;
	}

}
