/*
 * Parses a response body into a PageBean whose data is one RentalInfo. Status and msg are read
 * first. The data object's scalar fields are then copied one by one through setters, and its
 * lesstime array, when present, becomes a list of LessTime ranges. Missing fields take the
 * org.json defaults. A null or empty body, or any exception, yields null.
 */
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
                RentalInfo rentalInfo = new RentalInfo();
                JSONObject dj = (JSONObject) obj;
                rentalInfo.setOrderId(dj.optString("orderid"));
                rentalInfo.setOrderNo(dj.optString("orderno"));
                rentalInfo.setTitle(dj.optString("title"));
                rentalInfo.setAllPrice(dj.optString("allprice"));
                rentalInfo.setStartTime(dj.optString("starttime"));
                rentalInfo.setEndTime(dj.optString("endtime"));
                rentalInfo.setPayTime(dj.optString("paytime"));
                // timelong is read as a long and becomes 0 when it is missing or not numeric.
                rentalInfo.setTimeLong(dj.optLong("timelong"));
                rentalInfo.setRental(dj.optString("rental"));
                rentalInfo.setLesseeTimeText(dj.optString("lesseetimetext"));
                rentalInfo.setUserName(dj.optString("username"));
                rentalInfo.setTelephone(dj.optString("telephone"));
                rentalInfo.setUserScore(dj.optString("userscore"));
                // lesstime is read twice: here as text, and below as an array. When it is an
                // array, optString returns its JSON text; when it is a plain string, optJSONArray
                // below returns null and no LessTime list is set.
                rentalInfo.setLessTime(dj.optString("lesstime"));
                rentalInfo.setState(dj.optString("state"));
                rentalInfo.setDeviceCode(dj.optString("devicecode"));

                JSONArray arr = dj.optJSONArray("lesstime");
                // A null check is enough because optJSONArray returns null for a missing or
                // non-array value. Each begtime and endtime pair stays as text, and entries that
                // are not objects are skipped.
                if (arr != null) {
                    List<LessTime> items = new ArrayList<LessTime>();
                    for (int i=0; i < arr.length(); i++) {
                        JSONObject cache = arr.optJSONObject(i);
                        if (cache != null) {
                            items.add(new LessTime(cache.optString("begtime"),
                                cache.optString("endtime")));
                        }
                    }
                    rentalInfo.setLessTimes(items);
                }
                // Data is attached only after every field is set, so an exception part way through
                // leaves the caller with null and not a half-filled record.
                pageBean.setData(rentalInfo);
            }
        } catch (Exception e) {
            Logger.e("--->UN GetRentalInfoJsonParserImp.parser err!");
            pageBean = null;
        }
        return (T)pageBean;
    }

}
