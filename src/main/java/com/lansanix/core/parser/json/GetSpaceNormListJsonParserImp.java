/*
 * Parses a response body into a PageBean whose data is a plain list of Place entries, each built
 * from pectid and name. Status and msg are read first. Unlike the other list parsers there is no
 * wrapper object or cursor, so the list is set directly as data. A null or empty body, or any
 * exception, yields null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.domain.Place;
import com.lansanix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSpaceNormListJsonParserImp implements IParser {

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
                JSONObject dj = (JSONObject) obj;
                Object listValue = dj.optJSONArray("list");
                if (listValue instanceof JSONArray) {
                    JSONArray ja = (JSONArray) listValue;
                    List<Place> places = new ArrayList<Place>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject cache = ja.optJSONObject(i);
                        if (cache != null) {
                            // Entries that are not objects are skipped, and missing pectid or name
                            // values take the optString default.
                            places.add(new Place(cache.optString("pectid"), cache.optString("name")));
                        }
                    }
                    // The early return happens only when list is an array. If data or list is
                    // missing, control reaches the final return and the PageBean has status and
                    // msg but no data.
                    pageBean.setData(places);
                    return (T)pageBean;
                }
            }
        } catch (Exception e) {
            Logger.e("--->UN GetSpaceNormListJsonParserImp.parser err!");
            pageBean = null;
        }
        return (T)pageBean;
    }

}
