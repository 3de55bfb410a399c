/*
 * Downloads one URL into a file by splitting its length into contiguous byte ranges, one per
 * FileDownloadThread. It then polls those threads until all of them report finished. Each pass
 * sums their byte counts and reports the total to the optional DownLoadCallBack. A short total, or
 * any exception along the way, is reported through onError instead.
 */
package com.lansanix.core.task;

import com.lansanix.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends Thread {

	private int downloadedSize = 0;
	private int fileSize = 0;
	private int blockSize;
	private int downloadSizeMore;
	private long downloadtime;
	private int threadNum = 5;
	private DownLoadCallBack mDownLoadCallBack;
	String fileName;
	String urlStr;
	String threadNo;

	private static final String TAG = "DownloadTask";

	public DownloadTask(String urlStr, int threadNum, String fileName) {
		super();
		this.urlStr = urlStr;
		this.threadNum = threadNum;
		this.fileName = fileName;
	}

	@Override
	public void run() {
		FileDownloadThread fds[] = new FileDownloadThread[threadNum];
		try {
			Logger.i("DownloadTask ", "urlStr :" + urlStr);
			URL url = new URL(urlStr);
			URLConnection conn = url.openConnection();
			// Opens the connection only to learn the length and closes the stream at once. The
			// range threads fetch the body itself.
			conn.getInputStream().close();
			fileSize = conn.getContentLength();
			Logger.i("bb", "======================fileSize:"+fileSize);

			// With fileSize 10 and threadNum 3, blockSize is 3 and the ranges are 0-2, 3-5 and
			// 6-9, so the last thread takes the remainder. A threadNum of 0 throws
			// ArithmeticException here, which the catch reports through onError.
			blockSize = fileSize / threadNum;
			downloadSizeMore = fileSize % threadNum;

			File file = new File(fileName);
			// Removes any file already at that path before the threads start. The returned flag is
			// ignored, so a missing file is not an error.
			file.delete();
			for (int i = 0; i < threadNum; i++) {
				Logger.i("bb", "======================i:"+i);
				FileDownloadThread fdt = new FileDownloadThread(url, file,
						blockSize * i, i == threadNum - 1 ? fileSize - 1 : (i + 1) * blockSize - 1);
				fdt.setName("Thread" + i);
				fdt.start();
				fds[i] = fdt;
			}

			boolean finished = false;
			while (!finished) {
				// Reset on every pass so the total is recomputed from the threads' current counts
				// rather than added on top of the previous pass.
				downloadedSize = 0;
				finished = true;
				for (int i = 0; i < fds.length; i++) {
					downloadedSize += fds[i].getDownloadSize();
					Logger.i("DownloadTask", "fds[i].getDownloadSize():"
							+ fds[i].getDownloadSize() + "   downloadedSize:"
							+ downloadedSize);
					if (!fds[i].isFinished()) {
						finished = false;
					}
				}
				if (mDownLoadCallBack != null) {
					mDownLoadCallBack.onProcess(downloadedSize, fileSize);
				}
				// Pauses one millisecond between polls.
				sleep(1);
			}
			// All threads can finish with fewer bytes than the reported length, so this check
			// turns a short download into an error.
			if (downloadedSize < fileSize) {
				throw new IOException("download incomplete:" + downloadedSize + "/" + fileSize);
			}
		} catch (Exception e) {
			if (mDownLoadCallBack != null) {
				mDownLoadCallBack.onError();
			}
			e.printStackTrace();
		}

	}

	public void setDownLoadCallBack(DownLoadCallBack l) {
		mDownLoadCallBack = l;
	}

	/**
	 * Both methods are called from inside run, on this download thread, not on the thread that
	 * started it.
	 */
	public interface DownLoadCallBack {
		/**
		 * 下载进度
		 * 
		 * @param hasDone
		 * @param fileSize
		 */
		public void onProcess(int hasDone, int fileSize);

		/**
		 * 下载出错
		 */
		public void onError();
	}
}
