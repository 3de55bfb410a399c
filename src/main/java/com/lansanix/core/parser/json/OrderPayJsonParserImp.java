/*
 * Parses a parking-space detail response into a PageBean<SpaceInfo>. After status and msg, the
 * data object fills the SpaceInfo's scalar fields and then four optional arrays: photolist gives
 * photo URLs, lesstime gives begin/end time pairs, otherlist gives CarSpace summaries and
 * scorelist gives Review entries. Each array is skipped if missing, and its non-object entries are
 * dropped. Empty input, or any exception outside the score conversion, returns null.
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

public class OrderPayJsonParserImp implements IParser{
		
	@SuppressWarnings("unchecked")
	@Override
	public <T> T parser(byte[] b) {
		PageBean<SpaceInfo> bean=null;
		if(b==null||b.length==0){
			return (T) bean;
		}
		try{
			bean=new PageBean<SpaceInfo>();
			JSONObject jo=new JSONObject(new String(b));
			bean.setStatus(jo.optInt("status"));
			bean.setErrorMsg(jo.optString("msg"));
			Object obj=jo.optJSONObject("data");
			if(obj instanceof JSONObject){
				SpaceInfo spaceInfo=new SpaceInfo();
				JSONObject dj=(JSONObject)obj;
				spaceInfo.setId(dj.optString("parkid"));
				spaceInfo.setTitle(dj.optString("title"));
				spaceInfo.setPrice(dj.optString("price"));
				// An empty or non-numeric score throws NumberFormatException here; a missing key
				// counts, since optString returns an empty string for it. The exception is
				// swallowed, so the rest of the record still parses and the score is left unset.
				try{
					spaceInfo.setScore(Float.valueOf(dj.optString("score")));
				}catch(NumberFormatException e){}
				spaceInfo.setTimeLimit(dj.optString("timelimit"));
				spaceInfo.setRental(dj.optString("rental"));
				spaceInfo.setStartTime(dj.optString("starttime"));
				spaceInfo.setEndTime(dj.optString("endtime"));
				spaceInfo.setHaveCar(dj.optInt("havecar"));
				spaceInfo.setPropertyName(dj.optString("propertyname"));
				spaceInfo.setAddress(dj.optString("address"));
				// optDouble yields NaN when gpslng or gpslat is missing or not a number, so a
				// missing coordinate becomes NaN, not zero.
				spaceInfo.setGpslng(dj.optDouble("gpslng"));
				spaceInfo.setGpslat(dj.optDouble("gpslat"));
				
				JSONArray ap=dj.optJSONArray("photolist");
				// One variable is reused as the current entry across all four array loops.
				JSONObject cache;
				if(ap!=null){
					List<String> urls=new ArrayList<String>();
					for(int i=0;i<ap.length();i++){
						cache=ap.optJSONObject(i);
						if(cache!=null){
							urls.add(cache.optString("photourl"));
						}
					}
					spaceInfo.setPhotos(urls);
				}
				JSONArray ls=dj.optJSONArray("lesstime");
				if(ls!=null){
					List<LessTime> lss=new ArrayList<LessTime>();
					for(int i=0;i<ls.length();i++){
						cache=ls.optJSONObject(i);
						if(cache!=null){
							lss.add(new LessTime(cache.optString("begtime"),cache.optString("endtime")));
						}
					}
					spaceInfo.setLissTimes(lss);
				}
				Object listValue=dj.optJSONArray("otherlist");
				// otherlist and scorelist are tested with instanceof, so a missing array (null)
				// skips them just as the null checks above do.
				if(listValue instanceof JSONArray){
					JSONArray ja=(JSONArray)listValue;
					List<CarSpace> places=new ArrayList<CarSpace>();
					for(int i=0;i<ja.length();i++){
						cache=ja.optJSONObject(i);
						if(cache!=null){
							places.add(new CarSpace(cache.optString("parkid"),
									cache.optString("photourl"),cache.optString("title"),
									cache.optString("price"),cache.optString("score"),
									cache.optString("timelimit"),cache.optString("rental"),cache.optInt("ispub")));
						}
					}
					spaceInfo.setSpaces(places);
				}
				listValue=dj.optJSONArray("scorelist");
				if(listValue instanceof JSONArray){
					JSONArray ja=(JSONArray)listValue;
					List<Review> places=new ArrayList<Review>();
					for(int i=0;i<ja.length();i++){
						cache=ja.optJSONObject(i);
						if(cache!=null){
							places.add(new Review(cache.optString("username"),
									cache.optString("date"),cache.optString("score"),
									cache.optString("content")));
						}
					}
					spaceInfo.setReviews(places);
				}
				bean.setData(spaceInfo);
			}
		}catch(Exception e){
			Logger.e("--->UN GetSpaceListJsonParserImp.parser err!");
			bean=null;
		}
		return (T) bean;
	}
}
