/*
 * Parses a response body into a PageBean whose data is a PropertyList for paging. Status and msg
 * come from the top level. From the data object it reads one nextval cursor and turns each object
 * in list into a Property with text, integer and coordinate fields. Null or empty input, or any
 * parse exception, yields null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.bean.Property;
import com.lansanix.bean.PropertyList;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPropertyListJsonParserImp implements IParser {

    @Override
    public <T> T parser(byte[] bodyBytes) {
        PageBean pageBean = null;
        if (bodyBytes==null || bodyBytes.length==0){
            return (T)pageBean;
        }
        try {
            pageBean = new PageBean();
            // A body that is not a JSON object throws here and reaches the catch, so the caller
            // gets null, not a bean with status 0.
            JSONObject jo = new JSONObject(new String(bodyBytes));
            pageBean.setStatus(jo.optInt("status"));
            pageBean.setErrorMsg(jo.optString("msg"));
            Object obj = jo.optJSONObject("data");
            if (obj instanceof JSONObject) {
                JSONObject dj = (JSONObject) obj;
                PropertyList propertyList = new PropertyList();
                // Only a forward cursor is read for this list; there is no prevval as in the
                // message list.
                propertyList.setNextval(dj.optString("nextval"));
                Object listValue = dj.optJSONArray("list");
                if (listValue instanceof JSONArray) {
                    JSONArray ja = (JSONArray) listValue;
                    List<Property> propertys = new ArrayList<Property>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject cache = ja.optJSONObject(i);
                        if (cache != null) {
                            // parknum and distanceval fall back to 0, and gpslng and gpslat to
                            // NaN, when absent or not numeric, so an entry without coordinates
                            // still becomes a Property.
                            propertys.add(new Property(cache.optString("buildid"),
                                cache.optString("photourl"),
                                cache.optString("name"),
                                cache.optString("address"),
                                cache.optInt("parknum"),
                                cache.optDouble("gpslng"),
                                cache.optDouble("gpslat"),
                                cache.optString("distance"),
                                cache.optInt("distanceval")));
                        }
                    }
                    // If list is missing, setPropertys is never called and the PropertyList keeps
                    // whatever its constructor leaves there.
                    propertyList.setPropertys(propertys);
                }
                pageBean.setData(propertyList);
            }
        } catch (Exception e) {
            Logger.e("--->UN GetPropertyListJsonParserImp.parser err!");
            pageBean = null;
        }
        return (T)pageBean;
    }

}
