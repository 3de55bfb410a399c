/*
 * Parses a response body into a PageBean whose data is one OrderInfo built from the fields of the
 * data object. Status and msg are read first, and missing order fields fall back to the org.json
 * defaults: empty text, or 0 for timelong. A null or empty body, or any exception while parsing,
 * gives null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.OrderInfo;
import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import org.json.JSONObject;

public class GetOrderInfoJsonParserImp implements IParser {

    @Override
    public <T> T parser(byte[] bodyBytes) {
        PageBean bean = null;
        if (bodyBytes==null || bodyBytes.length==0){
            return (T)bean;
        }
        try {
            bean = new PageBean();
            JSONObject jo = new JSONObject(new String(bodyBytes));
            bean.setStatus(jo.optInt("status"));
            bean.setErrorMsg(jo.optString("msg"));
            Object obj = jo.optJSONObject("data");
            if (obj instanceof JSONObject) {
                JSONObject dj = (JSONObject) obj;
                OrderInfo order = new OrderInfo(dj.optString("orderid"),dj.optString("title"),
                    dj.optString("starttime"),dj.optString("endtime"),dj.optString("allprice"),
                    dj.optLong("timelong"),dj.optString("username"),
                    dj.optString("telephone"),dj.optString("devicecode"));
                bean.setData(order);
            }
        } catch (Exception e) {
            // Unlike the other parsers, a failure here also prints the stack trace and logs at
            // info level before the partly built bean is dropped.
            e.printStackTrace();
            Logger.i("--->UN GetOrderInfoJsonParserImp.parser err!");
            bean = null;
        }
        return (T)bean;
    }

}
