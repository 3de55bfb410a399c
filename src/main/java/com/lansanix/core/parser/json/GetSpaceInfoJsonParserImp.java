/*
 * Parses a response body into a PageBean whose data is one SpaceInfo, the detail record for a
 * parking space. After status and msg, scalar fields are copied from the data object, with score
 * converted to a float. Four optional arrays are then read in turn: photolist into photo URLs,
 * lesstime into LessTime ranges, otherlist into CarSpace entries and scorelist into Review
 * entries. Each array that is missing leaves only its own collection unset. A null or empty body,
 * or any exception outside the score conversion, yields null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.CarSpace;
import com.lansanix.bean.LessTime;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.Review;
import com.lansanix.bean.SpaceInfo;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSpaceInfoJsonParserImp implements IParser {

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
                SpaceInfo spaceInfo = new SpaceInfo();
                JSONObject dj = (JSONObject) obj;
                spaceInfo.setId(dj.optString("parkid"));
                spaceInfo.setTitle(dj.optString("title"));
                spaceInfo.setPrice(dj.optString("price"));
                // score arrives as text and is turned into a Float. A value that is missing or not
                // numeric throws NumberFormatException, which is caught here so the rest of the
                // record still parses and the score stays unset. For example "4.5" sets 4.5f,
                // while "n/a" leaves the score as it was.
                try {
                    spaceInfo.setScore(Float.valueOf(dj.optString("score")));
                }catch (NumberFormatException e){}
                spaceInfo.setTimeLimit(dj.optString("timelimit"));
                spaceInfo.setRental(dj.optString("rental"));
                spaceInfo.setStartTime(dj.optString("starttime"));
                spaceInfo.setEndTime(dj.optString("endtime"));
                // havecar is read as an integer and becomes 0 when missing.
                spaceInfo.setHaveCar(dj.optInt("havecar"));
                spaceInfo.setPropertyName(dj.optString("propertyname"));
                spaceInfo.setAddress(dj.optString("address"));
                // gpslng and gpslat become NaN when absent or not numeric, so code that shows a
                // map must check for NaN.
                spaceInfo.setGpslng(dj.optDouble("gpslng"));
                spaceInfo.setGpslat(dj.optDouble("gpslat"));
                // listValue is reused for all four arrays, and each block reassigns it before its
                // own instanceof check, so a missing array never reuses the previous one.
                Object listValue = dj.optJSONArray("photolist");
                if (listValue instanceof JSONArray) {
                    JSONArray ja = (JSONArray) listValue;
                    List<String> urls = new ArrayList<String>();
                    for (int i = 0; i < ja.length(); i++) {
                        // Each photo entry is an object holding photourl; entries that are not
                        // objects are skipped and do not leave gaps.
                        JSONObject cache = ja.optJSONObject(i);
                        if (cache != null) {
                            urls.add(cache.optString("photourl"));
                        }
                    }
                    spaceInfo.setPhotos(urls);
                }
                listValue = dj.optJSONArray("lesstime");
                if (listValue instanceof JSONArray) {
                    JSONArray ja = (JSONArray) listValue;
                    List<LessTime> lss = new ArrayList<LessTime>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject cache = ja.optJSONObject(i);
                        if (cache != null) {
                            lss.add(new LessTime(cache.optString("begtime"),cache.optString("endtime")));
                        }
                    }
                    // Only set when lesstime is an array, so the field is left unset for a space
                    // without such ranges.
                    spaceInfo.setLissTimes(lss);
                }

                // otherlist entries have the same shape as the list items in the space list
                // parser, and ispub falls back to 0.
                listValue = dj.optJSONArray("otherlist");
                if (listValue instanceof JSONArray) {
                    JSONArray ja = (JSONArray) listValue;
                    List<CarSpace> places = new ArrayList<CarSpace>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject cache = ja.optJSONObject(i);
                        if (cache != null) {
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
                    spaceInfo.setSpaces(places);
                }
                // scorelist entries are mapped with the same four fields as the review list
                // parser. The local name places is reused here for a list of reviews.
                listValue = dj.optJSONArray("scorelist");
                if (listValue instanceof JSONArray) {
                    JSONArray ja = (JSONArray) listValue;
                    List<Review> places = new ArrayList<Review>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject cache = ja.optJSONObject(i);
                        if (cache != null) {
                            places.add(new Review(cache.optString("username"),
                                cache.optString("date"),
                                cache.optString("score"),
                                cache.optString("content")));
                        }
                    }
                    spaceInfo.setReviews(places);
                }
                // The SpaceInfo is attached only after all four arrays are processed, so an
                // exception in any of them leaves the caller with null.
                pageBean.setData(spaceInfo);
            }
        } catch (Exception e) {
            Logger.e("--->UN GetSpaceListJsonParserImp.parser err!");
            pageBean = null;
        }
        return (T)pageBean;
    }

}
