/*
 * Parses a response body into a PageBean whose data is a SpaceList. After status and msg, an
 * optional buildinfo object inside data supplies the building's name, two URLs, a space count and
 * its photo URLs. Then data's own nextval cursor and list array are read, and each list object
 * becomes a CarSpace. A null or empty body, or any exception, yields null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.CarSpace;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.SpaceList;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSpaceListJsonParserImp implements IParser {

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
                SpaceList spaceList = new SpaceList();
                JSONObject dj = (JSONObject) obj;
                // obj is reused for the nested buildinfo object. When buildinfo is absent, name,
                // URLs, parkNum and photos stay unset, but the spaces below are still parsed.
                obj = dj.optJSONObject("buildinfo");
                if(obj instanceof JSONObject){
                    JSONObject oi = (JSONObject)obj;
                    spaceList.setName(oi.optString("name"));
                    spaceList.setInfoUrl(oi.optString("infourl"));
                    spaceList.setPropertyUrl(oi.optString("propertyurl"));
                    // parknum falls back to 0 when missing, so 0 may also mean the building info
                    // omitted it.
                    spaceList.setParkNum(oi.optInt("parknum"));
                    Object listValue = oi.optJSONArray("photolist");
                    if (listValue instanceof JSONArray) {
                        JSONArray ja = (JSONArray) listValue;
                        List<String> urls = new ArrayList<String>();
                        for (int i = 0; i < ja.length(); i++) {
                            // oi is reused for each photo entry, so after this loop it no longer
                            // refers to buildinfo; any buildinfo read must stay above the loop.
                            oi = ja.optJSONObject(i);
                            if (oi != null) {
                                urls.add(oi.optString("photourl"));
                            }
                        }
                        spaceList.setPhotoList(urls);
                    }
                }
                // nextval is read from data, not from buildinfo, so paging works whether or not
                // building info is sent.
                spaceList.setNextVal(dj.optString("nextval"));
                Object listValue = dj.optJSONArray("list");
                if (listValue instanceof JSONArray) {
                    JSONArray ja = (JSONArray) listValue;
                    List<CarSpace> places = new ArrayList<CarSpace>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject cache = ja.optJSONObject(i);
                        if (cache != null) {
                            // ispub is read as an integer that falls back to 0; the other fields
                            // stay as text.
                            places.add(new CarSpace(cache.optString("parkid"),
                                cache.optString("photourl"),
                                cache.optString("title"),
                                cache.optString("price"),
                                cache.optString("score"),
                                cache.optString("timelimit"),
                                cache.optString("rental"),
                                cache.optInt("ispub")));
                        }
                    }
                    spaceList.setSpaces(places);
                }
                // The SpaceList is attached even when both buildinfo and list are missing, with
                // only its cursor set.
                pageBean.setData(spaceList);
            }
        } catch (Exception e) {
            Logger.e("--->UN GetSpaceListJsonParserImp.parser err!");
            pageBean = null;
        }
        return (T)pageBean;
    }

}
