/*
 * Turns a raw response body into a PageBean that carries a paged list of messages. The bytes are
 * decoded with the platform default charset and parsed as a JSON object, and its status and msg
 * values are copied onto the PageBean. When data is an object, its nextval and prevval cursors and
 * each object in its list array become a MessageList. A null or empty body gives null, and so does
 * any exception during parsing, which is logged.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.Message;
import com.lansanix.bean.MessageList;
import com.lansanix.bean.PageBean;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMessageListJsonParserImp implements IParser {

    @Override
    public <T> T parser(byte[] bodyBytes) {
        PageBean pageBean = null;
        // A null or empty body returns null without logging, so callers must handle a null result
        // both here and on failure.
        if (bodyBytes==null || bodyBytes.length==0){
            return (T)pageBean;
        }
        try {
            pageBean = new PageBean();
            JSONObject jo = new JSONObject(new String(bodyBytes));
            pageBean.setStatus(jo.optInt("status"));
            pageBean.setErrorMsg(jo.optString("msg"));
            // optJSONObject returns null when data is missing or not an object, so the instanceof
            // check skips the payload and the PageBean keeps only status and msg.
            Object obj = jo.optJSONObject("data");
            if (obj instanceof JSONObject) {
                JSONObject dj = (JSONObject) obj;
                MessageList cacheList = new MessageList();
                cacheList.setNextVal(dj.optString("nextval"));
                cacheList.setPrevVal(dj.optString("prevval"));
                Object listValue = dj.optJSONArray("list");
                if (listValue instanceof JSONArray) {
                    JSONArray ja = (JSONArray) listValue;
                    List<Message> items = new ArrayList<Message>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject cache = ja.optJSONObject(i);
                        // Array entries that are not objects are skipped instead of failing the
                        // whole list, and the rest keep their order.
                        if (cache != null) {
                            items.add(new Message(cache.optString("tag"),
                                cache.optString("aimid"), 
                                cache.optString("content"),
                                cache.optString("msgtime")));
                        }
                    }
                    cacheList.setMessages(items);
                }
                pageBean.setData(cacheList);
            }
        } catch (Exception e) {
            Logger.e("--->UN GetMessageListJsonParserImp.parser err!");
            pageBean = null;
        }
        return (T)pageBean;
    }

}
