/*
 * Handles app updates. checkUpload compares dotted version strings, doUpload asks the user through
 * a dialog and starts DownLoadService with the URL as the "url" extra, and download queues the
 * file with the system DownloadManager into the app's external files directory.
 */
package com.welbedor.carspaces;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lansanix.utils.GeneralUtils;
import com.lansanix.utils.Logger;
import com.welbedor.carspaces.service.DownLoadService;
import com.welbedor.carspaces.ui.dialog.DialogInformation;
import com.welbedor.carspaces.ui.dialog.DialogInformation2;
import com.welbedor.utils.UITools;

public class CheckUploadHander {
	public boolean isUpload(){
		return true;
	}

	/**
	 * 比较本地版本与目标版本.
	 * 返回1表示需要升级,0表示无需升级,-1表示目标版本为空或解析失败.
	 */
	public static int checkUpload(String localVerson, String targetVerson){
		if (targetVerson == null || targetVerson.trim().length() == 0) return -1;
		Logger.i("compareVersionCode targetVerson:"+targetVerson + ", localVerson:" + localVerson);
		if(localVerson.equals(targetVerson)) return 0;
		try{
			String[] vers = targetVerson.split("[.]");
			String[] ancs = localVerson.split("[.]");
			Logger.i("compareVersionCode vers.length:"+vers.length+" ancs.length:"+ancs.length);
			// Segments are compared as integers over the shorter length, and the first difference
			// decides. Target "1.2.10" against local "1.2.9" gives 1, while "1.2" against "1.3"
			// gives 0. A non-numeric segment throws and yields -1.
			for (int i = 0; i < vers.length; i++){
				if (i >= ancs.length) break;	// 此处考虑到了xx.xx.xx最坏情况，做容错处理防异常.
				int ver = Integer.parseInt(vers[i]);
				int anc = Integer.parseInt(ancs[i]);	
			Logger.i(new StringBuilder("compareVersionCode ver:" + ver).append(" anc:" + anc).append("   return ").append(ver > anc).toString());	
				if (ver > anc) return 1;
				else if (ver < anc) return 0;
			}
			// When every compared segment is equal, the longer string wins: "1.2.1" against "1.2"
			// gives 1.
			return (targetVerson.length() > localVerson.length()) ? 1 : 0;
		}catch (Exception e){
			return -1;
		}
	}
	
	public static void doUpload(Context context,boolean isImp,final String url){
		// An important update shows a single-action dialog whose result always starts the
		// download; otherwise the download starts only if the user confirms.
		if(isImp){
			DialogInformation2 dlg = new DialogInformation2(context);
			dlg.setData("发现重要版本,请执行更新.");
			dlg.setOnEventListener(new DialogInformation2.OnEventListener() {		
				@Override
				public void result() {
					Logger.i("--->UN downLoadNewApkFromServer url:" + url);
					Intent intent = new Intent(context, DownLoadService.class);
					intent.putExtra("url", url);
					context.startService(intent);
				}   
			});
			dlg.show();
		}else if(!isImp){
			DialogInformation dlg = new DialogInformation(context);
			dlg.setData("发现新版本，是否立即更新？");
			dlg.setOnEventListener(new DialogInformation.OnEventListener() {
				@Override
				public void result(final boolean sure) {
					if (sure){
						Logger.i("--->UN downLoadNewApkFromServer url:" + url);
						Intent intent = new Intent(context, DownLoadService.class);
						intent.putExtra("url", url);
						context.startService(intent);
					}
				}
			});
			dlg.show();
		}
	}

	public static void download(final Context context,String url) {
		if (UITools.isContextFinish(context)) return;
		if(url==null||url.length()==0){
			return;
		}
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(true);
		String names = null;
		try{
			// The name keeps the leading slash, so a URL ending in /app.apk gives "/app.apk". A
			// URL with no slash makes substring(-1) throw, and the MD5 of the URL plus ".apk" is
			// used instead.
			names = url.substring(url.lastIndexOf("/"), url.length());
		}catch(Exception e){
			names = new StringBuilder(String.valueOf(GeneralUtils.MD5(url))).append(".apk").toString();
		}
		// A null type places the file at the root of the app's external files directory.
		request.setDestinationInExternalFilesDir(context,null,names);
		downloadManager.enqueue(request);
	}
}
