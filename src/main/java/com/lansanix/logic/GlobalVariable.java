/*
 * Builds the app's working directories once from a Context and hands them out as strings that end
 * in a separator. Most of them live in private app storage through getDir. The picture cache
 * prefers external storage and falls back to private storage, while tempCache uses external
 * storage only and is "" when it is not mounted. init also initialises PreferenceTools and prunes
 * old API and picture cache files. Each getter returns null until init has run.
 */
package com.lansanix.logic;

import android.content.Context;
import android.os.Environment;

import com.lansanix.utils.IOTools;
import com.lansanix.utils.Logger;
import com.lansanix.utils.PreferenceTools;

import java.io.File;

/**
 * 全局变量对象 要求所有全局变量都被放入这个类中初始化.
 * 
 */
public class GlobalVariable {

	private static final String TAG = "GlobalEnv";

	public final static String ROOT_DIR_NAME = "MOB_CAR_SPACES";

	private static GlobalVariable globalEnv;

	private Context appContext = null;

	private String logPath;
	private String tempPath;
	private String picCachePath;
	private String apiCachePath;
	private String configPath;
	private String tempCache;

	private GlobalVariable() {
	}

	public static GlobalVariable getInstance() {
		if (globalEnv == null) {
			globalEnv = new GlobalVariable();
		}
		return globalEnv;
	}

	/**
	 * Always returns 0. The cache cleanup at the end relies on the paths set just above it.
	 */
	public int init(Context context) {

		this.appContext = context;

		// 初始化Tools

		PreferenceTools.getInstance().init(appContext);

		// 初始日志日录

		logPath = buildPrivateDataDir(appContext, "log");
		Logger.i(TAG, "logPath:" + logPath);

		// 初始化临时目录
		tempPath = buildPrivateDataDir(appContext, "tmp");
		Logger.i(TAG, "tempPath:" + tempPath);

		// 初始化图片缓存目录
		picCachePath = autoBuildCostomPath(appContext, "pic");
		Logger.i(TAG, "picCachePath:" + picCachePath);

		// 初始化API的缓存目录
		apiCachePath = buildPrivateDataDir(appContext, "api");
		Logger.i(TAG, "apiCachePath:" + apiCachePath);

		// 初始化配置目录
		configPath = buildPrivateDataDir(appContext, "config");
		Logger.i(TAG, "configPath:" + configPath);

		// There is no private fallback here: with no mounted external storage this stays "".
		tempCache = buildSdcardPath("cache");
		Logger.i(TAG, "configPath:" + tempCache);

		// 清理过时的cache
		clearApiOldCache();
		clearPicOldCache();

		return 0;
	}

	/**
	 * 清理缓存API数据 - 删除1小时以前的数据
	 */
	public void clearApiOldCache() {
		// 1 * 3600 * 1000 = 3,600,000 ms, so files older than one hour are deleted.
		long date = (System.currentTimeMillis() - (long) (1 * 3600 * 1000));

		IOTools.deletePathFilesOldFile(apiCachePath, date);
	}

	/**
	 * 图片缓存 - 删除3天以前的图片
	 */
	public void clearPicOldCache() {
		// 3 * 24 * 3600 * 1000 = 259,200,000 ms, which is three days and still fits in an int
		// before the cast.
		long date = (System.currentTimeMillis() - (long) (3 * 24 * 3600 * 1000));

		IOTools.deletePathFilesOldFile(picCachePath, date);
	}

	public String getLogPath() {
		return logPath;
	}

	public String getTempPath() {
		return tempPath;
	}

	public String getPicCachePath() {
		return picCachePath;
	}

	public String getApiCachePath() {
		return apiCachePath;
	}

	public String getConfigPath() {
		return configPath;
	}

	public String getTempCache() {
		return tempCache;
	}

	private String buildSdcardPath(String name) {
		String volumeState = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; read-only or removed storage yields "".
		boolean sdCardExist = volumeState.equals(Environment.MEDIA_MOUNTED);

		String path = "";

		if (sdCardExist) {
			path = Environment.getExternalStorageDirectory().toString() + File.separator + ROOT_DIR_NAME + File.separator + name
					+ File.separator;

			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return path;
	}

	private String autoBuildCostomPath(Context appContext, String pathName) {
		String path = buildSdcardPath(pathName);
		// buildSdcardPath gives "" rather than null when storage is unavailable, so the length
		// check is what triggers the fallback.
		if (path == null || path.length() == 0) {
			path = buildPrivateDataDir(appContext, pathName);
		}
		return path;
	}

	private String buildPrivateDataDir(Context appContext, String pathName) {
		// getDir creates the "app_"-prefixed folder if missing. The trailing separator lets callers
		// append file names directly.
		return appContext.getDir(pathName, Context.MODE_PRIVATE).toString() + File.separator;
	}

}
