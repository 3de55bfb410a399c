/*
 * Starts the app's shared singletons in a fixed order at launch: device info and global variables
 * are read from the context first, then the image loader, API task engine, business logic and
 * private settings.
 */
package com.lansanix;

import android.content.Context;

import com.lansanix.bitmap.ImageLoaderEnigne;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.logic.DeviceInfo;
import com.lansanix.logic.GlobalLogic;
import com.lansanix.logic.GlobalVariable;
import com.lansanix.logic.PrivateProperty;

public class LansanixCoreManager {
	/**
	 * 在应用启动后初始化
	 * @param context
	 */
	public static void init(Context context){
		//获取手机信息
		DeviceInfo.getInstance().init(context);
		
		//全局变量
		GlobalVariable.getInstance().init(context);
		
		//图片加载器
		ImageLoaderEnigne.getInstance().start(context);

		//API任务引擎
		GlobalApiTask.i().init();
		
		//业务逻辑
		GlobalLogic.getInstance().init();
		
		//私有配置
		PrivateProperty.getInstance().init();
	}
	
	/**
	 * Shuts down the API task engine, then private settings, then the image loader; the context
	 * argument is not read.
	 */
	public static void unInit(Context context){
		//终止API任务引擎
		GlobalApiTask.i().unInit();
		
		//私有配置
		PrivateProperty.getInstance().unInit();
		
		//图片加载器
		ImageLoaderEnigne.getInstance().stop();
	}
}
