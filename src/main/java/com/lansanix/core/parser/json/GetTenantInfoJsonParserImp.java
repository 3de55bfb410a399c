/*
 * Parses a response body into a PageBean whose data is one TenantInfo, an order record seen from
 * the tenant's side. Status and msg are read first. The data object's scalar fields are then
 * copied through setters, and an optional lesstime array becomes a list of LessTime ranges.
 * Missing fields take the org.json defaults. A null or empty body, or any exception, gives null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.LessTime;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.TenantInfo;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTenantInfoJsonParserImp implements IParser {

    @Override
    public <T> T parser(byte[] bodyBytes) {
        PageBean pageBean = null;
        if (bodyBytes==null || bodyBytes.length==0){
            return (T)pageBean;
        }
        try {
            pageBean = new PageBean();
            JSONObject jo = new JSONObject(new String(bodyBytes));
            pageBean.setStatus(jo.optInt("status"));
            pageBean.setErrorMsg(jo.optString("msg"));
            Object obj = jo.optJSONObject("data");
            if (obj instanceof JSONObject) {
                TenantInfo tenantInfo = new TenantInfo();
                JSONObject dj = (JSONObject) obj;
                tenantInfo.setOrderId(dj.optString("orderid"));
                tenantInfo.setOrderNo(dj.optString("orderno"));
                tenantInfo.setParkId(dj.optString("parkid"));
                tenantInfo.setTitle(dj.optString("title"));
                tenantInfo.setPrice(dj.optString("price"));
                tenantInfo.setAllPrice(dj.optString("allprice"));
                tenantInfo.setStartTime(dj.optString("starttime"));
                tenantInfo.setEndTime(dj.optString("endtime"));
                tenantInfo.setPayTime(dj.optString("paytime"));
                // timelong is read as a long; every other scalar is kept as text, state included,
                // unlike the integer state in the rental list.
                tenantInfo.setTimeLong(dj.optLong("timelong"));
                tenantInfo.setLesseeTimeText(dj.optString("lesseetimetext"));
                // lesstime is read both as text here and as an array below. For an array value the
                // text is its JSON form; for a string value the array read returns null.
                tenantInfo.setLessTime(dj.optString("lesstime"));
                tenantInfo.setState(dj.optString("state"));
                tenantInfo.setDeviceCode(dj.optString("devicecode"));

                JSONArray arr = dj.optJSONArray("lesstime");
                // optJSONArray returns null for a missing or non-array value, so only a real array
                // produces LessTime entries, and entries that are not objects are skipped.
                if (arr != null) {
                    List<LessTime> items = new ArrayList<LessTime>();
                    for (int i=0; i < arr.length(); i++) {
                        JSONObject cache = arr.optJSONObject(i);
                        if (cache != null) {
                            items.add(new LessTime(cache.optString("begtime"),
                                cache.optString("endtime")));
                        }
                    }
                    tenantInfo.setLessTimes(items);
                }
                // Data is set only after the full record and its ranges are built.
                pageBean.setData(tenantInfo);
            }
        } catch (Exception e) {
            // Any exception drops the whole bean, including the status and msg already read, so
            // callers cannot tell a parse failure from an empty body.
            Logger.e("--->UN GetSpaceListJsonParserImp.parser err!");
            pageBean = null;
        }
        return (T)pageBean;
    }

}
