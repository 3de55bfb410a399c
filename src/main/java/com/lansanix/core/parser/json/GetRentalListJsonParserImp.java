/*
 * Parses a response body into a PageBean whose data is a RentalList. After status and msg, the
 * data object gives a nextval cursor, and each object in its list array becomes a Rental with
 * seven text fields and an integer state. A null or empty body, or any parse exception, yields
 * null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.bean.Rental;
import com.lansanix.bean.RentalList;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRentalListJsonParserImp implements IParser {

    @Override
    public <T> T parser(byte[] bodyBytes) {
        PageBean pageBean = null;
        // Empty or null input returns null at once, before any PageBean is made.
        if (bodyBytes == null || bodyBytes.length == 0)
            return (T) pageBean;
        try {
            pageBean = new PageBean();
            JSONObject jo = new JSONObject(new String(bodyBytes));
            pageBean.setStatus(jo.optInt("status"));
            pageBean.setErrorMsg(jo.optString("msg"));
            Object obj = jo.optJSONObject("data");
            if (obj instanceof JSONObject) {
                JSONObject dj = (JSONObject) obj;
                RentalList cacheList = new RentalList();
                cacheList.setNextVal(dj.optString("nextval"));
                Object listValue = dj.optJSONArray("list");
                if (listValue instanceof JSONArray) {
                    JSONArray ja = (JSONArray) listValue;
                    List<Rental> items = new ArrayList<Rental>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject cache = ja.optJSONObject(i);
                        if (cache != null) {
                            // state is the only numeric field per entry and falls back to 0;
                            // price, score and the rest stay as text and are not checked here.
                            items.add(new Rental(cache.optString("orderid"),
                                    cache.optString("photourl"), cache.optString("title"),
                                    cache.optString("price"), cache.optString("score"),
                                    cache.optString("timelimit"),
                                    cache.optString("rental"), cache.optInt("state")));
                        }
                    }
                    cacheList.setRentals(items);
                }
                // data is set even when list is missing, so a caller can get a RentalList with a
                // cursor but no rentals.
                pageBean.setData(cacheList);
            }
        } catch (Exception e) {
            // On any exception the partly filled PageBean is dropped, so the status and msg
            // already read are lost as well.
            Logger.e("--->UN GetPropertyListJsonParserImp.parser err!");
            pageBean = null;
        }
        return (T) pageBean;
    }

}
