package com.lansanix.logic;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lansanix.utils.Logger;

/**
 * 设备识别码
 * 
 */
public class DeviceInfo {

	public static DeviceInfo mDeviceInfo;

	private String deviceId;

	public static DeviceInfo getInstance() {
		if (mDeviceInfo == null) {
			mDeviceInfo = new DeviceInfo();
		}
		return mDeviceInfo;
	}

	/**
	 * Call once with a context before getDeviceId; until then getDeviceId returns null.
	 */
	public void init(Context context) {

		try {
			deviceId = buildDeviceId(context);
		} catch (Exception e) {
			// No IMEI: SecurityException from API 29 on or without READ_PHONE_STATE.
			Logger.e("--->UN buildDeviceId err:" + e);
		}

		Logger.i("--->UN buildDeviceId:" + deviceId);

	}

	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * The result is the TelephonyManager device id exactly as returned, with no fallback when it
	 * is null. It throws where the id cannot be read; init then leaves deviceId null.
	 */
	private String buildDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String tmDevice, androidId;

		tmDevice = "" + tm.getDeviceId();

		androidId = context.getPackageName();

		return tm.getDeviceId();

	}

}
