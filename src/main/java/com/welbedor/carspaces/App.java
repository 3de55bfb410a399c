/*
 * Sets up process-wide services when the application starts. Logger tag printing follows the
 * build's DEBUG flag, a crash handler is installed and UITools receives the screen size. Then the
 * core manager, the Baidu map SDK and Tencent push registration are initialized and the push
 * service is started. isAppRestart is set true on every process start.
 */
package com.welbedor.carspaces;

import android.app.Application;
import android.content.Intent;

import com.baidu.mapapi.SDKInitializer;
import com.lansanix.LansanixCoreManager;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.ui.bluetooth.BLUService;
import com.welbedor.utils.UITools;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

public class App extends Application{
	public BLUService mBLUService = null;
	public static boolean  isAppRestart=true;
	public void onCreate(){
		super.onCreate();
		isAppRestart=true;
		Logger.isPrintTagInInfo = BuildConfig.DEBUG ? true : false;
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this.getApplicationContext());

		UITools.init(
				getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels
				);
		LansanixCoreManager.init(this);
		//百度sdk 初始化
		SDKInitializer.initialize(this);
		XGPushManager.registerPush(this);
		Intent bindIntent = new Intent(this, XGPushService.class);
		startService(bindIntent);
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Core teardown runs only if this object is ever finalized.
		LansanixCoreManager.unInit(this);
	}
}
