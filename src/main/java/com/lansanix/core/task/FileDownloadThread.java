/*
 * Downloads one byte range on its own thread and writes it into a shared file through
 * RandomAccessFile, so several threads can fill separate parts of one file. run sends a Range
 * header, seeks to startPos and writes at most the block's size. downloadSize and finished are
 * volatile, so another thread can poll progress and completion while run is writing.
 */
package com.lansanix.core.task;

import com.lansanix.utils.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches bytes startPos..endPos (inclusive) of url into file at the same offset. isFinished turns
 * true when the thread ends, also after an error, so DownloadTask's wait loop always ends.
 */
public class FileDownloadThread extends Thread {
	private static final String TAG = "FileDownloadThread";
	private static final int BUFFER_SIZE = 8 * 1024;

	private URL url;
	private File file;
	private int startPos;
	/**
	 * Inclusive, so bytes 0..99 make a block of 100.
	 */
	private int endPos;
	private volatile int downloadSize = 0;
	private volatile boolean finished = false;

	public FileDownloadThread(URL url, File file, int startPos, int endPos) {
		this.url = url;
		this.file = file;
		this.startPos = startPos;
		this.endPos = endPos;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile raf = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
			is = conn.getInputStream();
			// A server that ignores Range sends the whole file from byte 0.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				long skip = startPos;
				// skip may drop fewer bytes than asked, so it loops until startPos bytes are gone.
				// A return of 0 or less stops the loop, so it cannot spin at the end of the
				// stream.
				while (skip > 0) {
					long n = is.skip(skip);
					if (n <= 0) {
						break;
					}
					skip -= n;
				}
			}
			// Mode "rw" creates the file if it is missing. Each thread opens its own handle and
			// writes only inside its own range.
			raf = new RandomAccessFile(file, "rw");
			raf.seek(startPos);
			int blockSize = endPos - startPos + 1;
			byte[] buf = new byte[BUFFER_SIZE];
			int len;
			while (downloadSize < blockSize
					&& (len = is.read(buf, 0, Math.min(buf.length, blockSize - downloadSize))) != -1) {
				raf.write(buf, 0, len);
				downloadSize += len;
			}
		} catch (Exception e) {
			// An error ends the copy early; downloadSize still shows how much of the block reached
			// the file.
			Logger.e(TAG, getName() + " download err:" + e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (raf != null) {
					raf.close();
				}
			} catch (Exception e) {
				// ignore
			}
			if (conn != null) {
				conn.disconnect();
			}
			// Set last, after everything is closed, so a thread that sees true also sees the final
			// downloadSize.
			finished = true;
		}
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public boolean isFinished() {
		return finished;
	}
}
