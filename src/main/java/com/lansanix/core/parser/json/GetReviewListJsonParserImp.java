/*
 * Parses a response body into a PageBean whose data is a ReviewList. Status and msg come from the
 * top level. The data object supplies a nextval cursor, and each object in its list array becomes
 * a Review made of username, date, score and content, all kept as text. A null or empty body, or
 * any exception, gives null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.bean.Review;
import com.lansanix.bean.ReviewList;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetReviewListJsonParserImp implements IParser {

    @Override
    public <T> T parser(byte[] bodyBytes) {
        PageBean pageBean = null;
        if (bodyBytes == null || bodyBytes.length == 0)
            return (T) pageBean;
        try {
            pageBean = new PageBean();
            JSONObject jo = new JSONObject(new String(bodyBytes));
            pageBean.setStatus(jo.optInt("status"));
            pageBean.setErrorMsg(jo.optString("msg"));
            Object obj = jo.optJSONObject("data");
            if (obj instanceof JSONObject) {
                ReviewList cacheList = new ReviewList();
                JSONObject dj = (JSONObject) obj;
                cacheList.setNextVal(dj.optString("nextval"));
                Object listValue = dj.optJSONArray("list");
                // When list is missing or not an array, no reviews are set, but the ReviewList
                // with its cursor is still attached below.
                if (listValue instanceof JSONArray) {
                    JSONArray ja = (JSONArray) listValue;
                    List<Review> cacheItem = new ArrayList<Review>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject cache = ja.optJSONObject(i);
                        // Entries that are not objects are skipped, so the number of reviews can
                        // be smaller than the array length.
                        if (cache != null) {
                            cacheItem.add(new Review(cache.optString("username"),
                                    cache.optString("date"), cache.optString("score"),
                                    cache.optString("content")));
                        }
                    }
                    cacheList.setReviews(cacheItem);
                }
                // Data is set only when data was an object; otherwise the PageBean carries status
                // and msg alone.
                pageBean.setData(cacheList);
            }
        } catch (Exception e) {
            Logger.e("--->UN GetWithdrawalsListJsonParserImp.parser err!");
            pageBean = null;
        }
        return (T) pageBean;
    }

}
