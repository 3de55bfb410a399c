package com.lansanix.core.parser.json;

import com.lansanix.bean.LessTime;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.RentalInfo;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses one rental order into a RentalInfo, including the time ranges found under "lesstime".
 */
public class GetRentalInfoJsonParserImp implements IParser {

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
                RentalInfo tenantInfo = new RentalInfo();
                JSONObject dj = (JSONObject) obj;
                tenantInfo.setOrderId(dj.optString("orderid"));
                tenantInfo.setOrderNo(dj.optString("orderno"));
                tenantInfo.setTitle(dj.optString("title"));
                tenantInfo.setAllPrice(dj.optString("allprice"));
                tenantInfo.setStartTime(dj.optString("starttime"));
                tenantInfo.setEndTime(dj.optString("endtime"));
                tenantInfo.setPayTime(dj.optString("paytime"));
                tenantInfo.setTimeLong(dj.optLong("timelong"));
                tenantInfo.setRental(dj.optString("rental"));
                tenantInfo.setLesseeTimeText(dj.optString("lesseetimetext"));
                tenantInfo.setUserName(dj.optString("username"));
                tenantInfo.setTelephone(dj.optString("telephone"));
                tenantInfo.setUserScore(dj.optString("userscore"));
                // "lesstime" is read twice: here as text, and below as an array of begtime/endtime
                // pairs. When it is an array, the text here is its JSON form.
                tenantInfo.setLessTime(dj.optString("lesstime"));
                tenantInfo.setState(dj.optString("state"));
                tenantInfo.setDeviceCode(dj.optString("devicecode"));

                // The loop runs only when "lesstime" is an array; if it is a plain string, the
                // LessTime list stays unset.
                JSONArray arr = dj.optJSONArray("lesstime");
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
                pageBean.setData(tenantInfo);
            }
        } catch (Exception e) {
            // Any exception, including a body that is not JSON, drops the whole bean and returns
            // null.
            Logger.e("--->UN GetRentalInfoJsonParserImp.parser err!");
            pageBean = null;
        }
        return (T)pageBean;
    }

}
