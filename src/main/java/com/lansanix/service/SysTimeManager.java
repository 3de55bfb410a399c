/*
 * Estimates server time as a stored offset plus SystemClock.elapsedRealtime, which counts from
 * boot and is not moved by changes to the device clock. TD starts as device time minus elapsed
 * time, and synchronizedTime replaces it with the parsed server time minus elapsed time. Example:
 * server time T parsed at elapsed 5000 ms gives TD = T - 5000, and 2000 ms later the result is T +
 * 2000.
 */
package com.lansanix.service;

import android.os.SystemClock;

import com.lansanix.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SysTimeManager {
	public static final String TAG = "SysTimeManager";
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SysTimeManager sysTimeManager;
	private long TD = System.currentTimeMillis() - SystemClock.elapsedRealtime();
	
	public static SysTimeManager getInstance(){
		if(sysTimeManager == null){
			sysTimeManager = new SysTimeManager();
		}
		return sysTimeManager;
	}
	
	/**
	 *  同步服务器时间
	 */
	public void synchronizedTime(String timeString){
		try {
			Date date = mFormat.parse(timeString);
			TD = date.getTime() - SystemClock.elapsedRealtime();
			Logger.i("SysTimeManager", "synchronizedTime ok,Server time:"+timeString+",localeTime:"+(new Date(System.currentTimeMillis())).toLocaleString()+",TD:"+TD);
		} catch (ParseException e) {
			// An unparsable string leaves TD unchanged.
			Logger.i(TAG, "synchronizedTime timeString:"+timeString);
		}
	}
	
	/**
	 *  获取服务器提供的时间
	 * @return
	 */
	public static long getCurrentServerTime(){
		long response = System.currentTimeMillis();
		// Before any instance exists, and for an instance never synchronized, the device clock is
		// used.
		if(sysTimeManager != null){
			response = sysTimeManager.TD + SystemClock.elapsedRealtime();
		}
		return response;
	}
}
