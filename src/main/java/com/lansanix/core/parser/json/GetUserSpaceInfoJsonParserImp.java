/*
 * Parses a single space-detail response into a PageBean<UserSpaceInfo>. Status and msg come from
 * the top level. The data object fills the UserSpaceInfo's identifiers, names, price, title,
 * description text and contact details. Its photolist array fills two parallel lists, one of
 * photourl values and one of photo values. Empty input or any exception returns null.
 */
package com.lansanix.core.parser.json;

import com.lansanix.bean.PageBean;
import com.lansanix.bean.UserSpaceInfo;
import com.lansanix.core.parser.IParser;
import com.lansanix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserSpaceInfoJsonParserImp implements IParser{
		
	@SuppressWarnings("unchecked")
	@Override
	public <T> T parser(byte[] b) {
		PageBean<UserSpaceInfo> bean=null;
		if(b==null||b.length==0){
			return (T) bean;
		}
		try{
			bean=new PageBean<UserSpaceInfo>();
			JSONObject jo=new JSONObject(new String(b));
			bean.setStatus(jo.optInt("status"));
			bean.setErrorMsg(jo.optString("msg"));
			Object obj=jo.optJSONObject("data");
			// Without a data object no UserSpaceInfo is created, and the payload stays unset.
			if(obj instanceof JSONObject){
				UserSpaceInfo spaceInfo=new UserSpaceInfo();
				JSONObject dj=(JSONObject)obj;
				spaceInfo.setParkId(dj.optString("parkid"));
				spaceInfo.setBuildId(dj.optString("buildid"));
				spaceInfo.setBuildName(dj.optString("buildname"));
				spaceInfo.setPecId(dj.optString("pecid"));
				spaceInfo.setPecName(dj.optString("pecname"));
				spaceInfo.setStaNo(dj.optString("stano"));
				spaceInfo.setBuildId(dj.optString("buildid"));
				spaceInfo.setPrice(dj.optString("price"));
				spaceInfo.setTitle(dj.optString("title"));
				spaceInfo.setDepict(dj.optString("depict"));
				spaceInfo.setContactUser(dj.optString("contactuser"));
				spaceInfo.setContactPhone(dj.optString("contactphone"));
				
				JSONArray ap=dj.optJSONArray("photolist");
				// Both lists grow together for each object entry, so index i in one matches index
				// i in the other; a non-object entry is skipped in both.
				if(ap!=null){
					List<String> urls=new ArrayList<String>();
					List<String> cachePhotos=new ArrayList<String>();
					for(int i=0;i<ap.length();i++){
						JSONObject cache=ap.optJSONObject(i);
						if(cache!=null){
							urls.add(cache.optString("photourl"));
							cachePhotos.add(cache.optString("photo"));
						}
					}
					spaceInfo.setPhotos(urls);
					spaceInfo.setCachePhotos(cachePhotos);
				}
				bean.setData(spaceInfo);
			}
		}catch(Exception e){
			Logger.e("--->UN GetUserSpaceInfoJsonParserImp.parser err!");
			bean=null;
		}
		return (T) bean;
	}

}
