/*
 * Downloads an update APK from the URL passed in the start intent into the temp cache, shows its
 * progress in one status-bar notification, then opens the system installer. onStartCommand starts
 * a download only while the static isDownLoading flag is clear. DownloadTask callbacks post
 * message 1000 (progress), 1001 (finished) or 4098 (failure) to mHandler, which rewrites the
 * shared mNotification under UPDATE_ID. The flag is cleared when the installer is launched or the
 * download fails, so a later start can try again.
 */
package com.welbedor.carspaces.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lansanix.core.task.DownloadTask;
import com.lansanix.logic.GlobalVariable;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.R;

import java.io.File;

public class DownLoadService extends Service {
	private static final String TAG = "DownLoadService";
	
	/**
	 * Appended to the temp cache path both for the download target and for the file handed to the
	 * installer, so the two paths always match.
	 */
	private static final String CACHE_NAME = "cache_updata.apk";
	private static int UPDATE_ID = 1;
	private Notification mNotification;
	private NotificationManager mNotifiManager;
	private Context mContext;
	
	private String mUrl = "";
	
	/**
	 * Static, so it spans service instances; a start intent arriving while it is true only
	 * replaces mUrl and starts nothing.
	 */
	private static boolean isDownLoading = false;//控制只发出一个Notification
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				Logger.i(TAG, "handleMessage 1000");
				int cur = msg.arg1;
				mNotification.setLatestEventInfo(mContext,
						getResources().getString(R.string.app_name)
								+ "已下载", cur + "%", null);
				mNotifiManager.notify(UPDATE_ID, mNotification);
			} else if (msg.what == 1001) {//下载完成
				Logger.i(TAG, "handleMessage 1001");
				String filePath = GlobalVariable.getInstance().getTempCache()+CACHE_NAME ;
				mNotification.setLatestEventInfo(mContext,
						getResources().getString(R.string.app_name)
						+ "已下载", "100%", null);
				mNotification.icon = android.R.drawable.stat_sys_download_done;
				mNotifiManager.notify(UPDATE_ID, mNotification);
				// Opens the installer before the notification is cancelled; upDateApk also clears
				// the flag and stops the service.
				upDateApk(new File(filePath));
				mNotifiManager.cancel(UPDATE_ID);
			}else if (msg.what == 4098) {//下载失败
				isDownLoading = false;
				mNotification.setLatestEventInfo(mContext, getResources().getString(R.string.app_name) + "下载失败了!", "请稍后重试.", null);
				mNotification.icon =  android.R.drawable.stat_sys_download;
				// On failure the notification stops being ongoing and can be dismissed by tapping
				// it.
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotifiManager.notify(UPDATE_ID, mNotification);
			}
		}
	};
	
	@Override
    public void onCreate() {
		 Logger.i(TAG, "DownLoadService onCreate ");
	        super.onCreate();  
	        mContext = this;
	}
	
    @Override  
    public int onStartCommand(Intent intent, int flags, int startId) { 
        if (null != intent)
		{
			// Overwritten even while a download runs; the running task keeps the URL it was built
			// with.
			mUrl = intent.getStringExtra("url");
			if (!isDownLoading)
			{
				downLoadNewApkFromServer();
			}
		}
        return super.onStartCommand(intent, flags, startId);  
    }  
    @Override
    public void onDestroy() {  
    	super.onDestroy();
    	Logger.i(TAG, "DownLoadService onDestroy");
    }
    
    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}
    
    /**
     * 从服务器下载新版本
     */
    private void downLoadNewApkFromServer() {
    	Logger.i(TAG, "downLoadNewApkFromServer  url:"+mUrl);
    	// Set before the task starts so a repeated start command is ignored meanwhile.
    	isDownLoading = true;
    	// Must run before the task starts: it creates mNotifiManager and mNotification, which
    	// every handler branch uses.
    	notifyUpdate();
  		DownloadTask downtask = new DownloadTask(mUrl, 1, GlobalVariable.getInstance().getTempCache()+ CACHE_NAME);
        downtask.setDownLoadCallBack(new DownloadTask.DownLoadCallBack() {
			
			@Override
			public void onProcess(final int downloadedSize,final int fileSize) {
				Logger.i(TAG, "downLoadNewApkFromServer onProcess downloadedSize:"+downloadedSize+" fileSize:"+fileSize);
				Message msg = new Message();
				msg.what = 1000;
				// Completion is seen only when the reported size equals the total, and then arg1
				// works out to 100.
				if (downloadedSize == fileSize) {
					msg.what = 1001;
				}			
				// Multiplying by 100L keeps the product in long range; for example 512 of 2048
				// bytes gives 51200 / 2048 = 25 percent.
				msg.arg1 = (int) ((downloadedSize * 100L) / (fileSize));
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onError() {
				mHandler.sendEmptyMessage(4098);
			}
		});
	 downtask.start();   		
    }
    
    private void notifyUpdate()
    {
    	   mNotifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		   mNotification = new Notification();
		   mNotification.icon = android.R.drawable.stat_sys_download;
		   mNotification.tickerText = getResources().getString(R.string.app_name) + "下载中";
		   mNotification.when = System.currentTimeMillis();
		   mNotification.defaults = Notification.DEFAULT_LIGHTS;
		   mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		   mNotification.setLatestEventInfo(mContext, getResources().getString(R.string.app_name) + "已下载","0%", null);
		   mNotifiManager.notify(UPDATE_ID, mNotification);  
    }
    
 
    private void upDateApk(File file)
    {
    	isDownLoading = false;
		Logger.i(TAG, "upDateApk file:"+file.toString());
    	
    	Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The APK MIME type makes the package installer handle the file; FLAG_ACTIVITY_NEW_TASK is
        // needed to start an activity from a service.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    	stopSelf();
    }
}
