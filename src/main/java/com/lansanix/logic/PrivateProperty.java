/*
 * Holds one in-memory map of string settings that is filled from a serialized file under the
 * private config path and written back to it. getInstance lazily creates the single shared
 * instance. init loads the file, callers read and add entries through getKeyValue and
 * addPrivateProperties, and unInit saves the whole map, so entries reach disk only when unInit
 * runs.
 */
package com.lansanix.logic;

import com.lansanix.utils.IOTools;
import com.lansanix.utils.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PrivateProperty {
	public static final class CONST{
		public static final String IS_FIRST = "isFirst";
	}
	private static final String TAG = "PrivateProperty";
	private static final String PRIVATE_PROPERTIES = "localuser.properties";
	private static PrivateProperty mPrivateProperty;
	private Map<String,String> privateProperties = new HashMap<String,String>();
	public static PrivateProperty getInstance(){
		if(mPrivateProperty==null){
			mPrivateProperty = new PrivateProperty();
		}
		return mPrivateProperty;
	}

	public void init(){
		loadPrivateProperties();
	}
	public void unInit(){
		savePrivateProperties();
	}
	
	public String getKeyValue(String key){
		return privateProperties.get(key);
	}
	
	public void addPrivateProperties(String key,String value){
		privateProperties.put(key, value);
	}
	/**
	 * 保存用户信息
	 */
	private void savePrivateProperties() {
		try{
			// Any exception in this block is swallowed with nothing logged; a false result from
			// writeObject shows up only in the log line.
			File file = new File(GlobalLogic.getInstance().getPrivateConfigPath() + PRIVATE_PROPERTIES);
			boolean flg = IOTools.writeObject(file, privateProperties);
			Logger.i(TAG, "--->UN 私有配置savePrivateProperties. 状态 ： " + flg + "路径：" + file.getAbsolutePath());
		}catch(Exception e){}
	}

	/**
	 * 加载用户信息
	 */
	@SuppressWarnings("unchecked")
	private Map<String,String> loadPrivateProperties() {
		File file = new File(GlobalLogic.getInstance().getPrivateConfigPath() + PRIVATE_PROPERTIES);
		Logger.i(TAG, "--->UN 私有配置路径：" + file.getAbsolutePath());
		if(file.exists()){
			privateProperties  = (HashMap<String, String>) IOTools.readObject(file);
			if(privateProperties != null){
				Logger.i(TAG, "--->UN 私有配置loadPrivateProperties OK!");
				return privateProperties;
			}else{
				// A file that reads back as null is deleted and replaced by an empty map, so the
				// next unInit writes a fresh file.
				file.delete();
				privateProperties = new HashMap<String,String>();
				Logger.e(TAG, "--->UN 私有配置文件类型异常 , 清空数据 ");
				return null;
			}
		}else{
			// With no file, entries added before init are dropped.
			privateProperties.clear();
			Logger.e(TAG, "--->UN 私有配置loadPrivateProperties 文件不存在!");
			return null;
		}
	}

	
}
