/*
 * Loads images on background threads and hands each result to its listener on the main thread.
 * Callers queue ImageTask objects with addHighTask or addTask, which stamp each task with a fresh
 * id. start builds the cache and HTTP client, then runs four threads that poll the high queue and
 * one that polls the low queue. A worker takes the oldest task, turns its process flags into a
 * scale size and pixel format, and fetches the bitmap by the path AppFuncConfig picks. It then
 * posts an ImageDeliver to the main-looper handler. Each queue list is guarded by its own monitor,
 * and stop sets a volatile flag that the workers check between tasks.
 */
package com.lansanix.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lansanix.config.AppFuncConfig;
import com.lansanix.http.HttpWrapper;
import com.lansanix.logic.GlobalVariable;
import com.lansanix.utils.GeneralUtils;
import com.lansanix.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ImageLoaderEnigne {
	private static final String TAG = "BImageLoadEnigne";
	/**
	 * Bound to the main looper, so every ImageDeliver, and with it every listener callback, runs
	 * on the UI thread.
	 */
	private static final Handler mHandler = new Handler(Looper.getMainLooper());
	private static ImageLoaderEnigne mImageLoadEnigne = null;
	BitmapCacheEnigne bitmapCache = BitmapCacheEnigne.getInstance();
	/**
	 * Counts tasks added to either queue; workers read it to decide when to ask GlobalVariable to
	 * clear old cached pictures.
	 */
	private int imageTaskCount = 0;
	// 图片加载线程个数
	private static final int HIGH_IMAGE_TASK_NUM = 4;
	private Thread[] HighImagePool = new Thread[HIGH_IMAGE_TASK_NUM];
	private static final int LOW_IMAGE_TASK_NUM = 1;
	/**
	 * Volatile so a stop() from any thread is seen by every worker's loop check.
	 */
	private volatile boolean exitFlag;
	private Thread[] LowImagePool = new Thread[LOW_IMAGE_TASK_NUM];
	/**
	 * Low-priority FIFO, served only by the LowImagePool thread, while highImageQueue is served by
	 * the HighImagePool threads; each list is locked on itself.
	 */
	private List<ImageTask> imgTaskQueue = new ArrayList<ImageTask>();
	private List<ImageTask> highImageQueue = new ArrayList<ImageTask>();
	// http that use to get pictures from server
	private HttpWrapper http;
	private int taskId;

	/**
	 * Called on the main thread with the result, which is null when loading failed, together with
	 * the task that asked for it.
	 */
	public interface LoadImageSuccess {
		void loadSucess(Bitmap bit, ImageTask task);
	}

	/**
	 * Lazily creates the single loader; start must be called on it before queued tasks are
	 * processed.
	 */
	public static final ImageLoaderEnigne getInstance() {
		if (mImageLoadEnigne == null) {
			mImageLoadEnigne = new ImageLoaderEnigne();
		}
		return mImageLoadEnigne;
	}

	private ImageLoaderEnigne() {
	}

	/**
	 * The type chosen at construction fixes which queue this thread polls; the task field holds
	 * the current task for doRun and the getImage methods.
	 */
	class ImageRunnalbe implements Runnable {
		private static final int HIGH = 0; // 高级线程
		private static final int LOW = 1; // 底级线程
		private ImageTask task = null;
		private int threadType = 0;

		public ImageRunnalbe(int type) {
			threadType = type;
		}

		@Override
		public void run() {
			// The flag is checked only between tasks, so a load already in progress finishes and
			// is delivered before the thread ends.
			while (!exitFlag) {
				if (threadType == HIGH)
					task = getTaskFromHighImageQueue();
				else
					task = getTaskFromLowImageQueue();
				if (task == null) {
					try {
						// An empty queue is polled again every 10 ms instead of blocking.
						Thread.sleep(10);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					// every 500 tasks, try to clear old cached pictures
					if (imageTaskCount % 500 == 499)
						GlobalVariable.getInstance().clearPicOldCache();
					Logger.i(TAG, "getImageTask[" + task.getName() + "] isHigh:" + (threadType == HIGH) + "," + "url:" + task.getUrl());
					doRun();
				}
			}

		}

		/**
		 * Builds the decode options from the task's bit flags. For example, process 6
		 * (SCALE|RESAMPLE_PIXEL) passes the task's width, height and outPixelFormat, while process
		 * 0 passes 0, 0 and ARGB_8888.
		 */
		public void doRun() {
			Bitmap bitmap;
			int process = task.getProcess();
			int scaleWidth = 0;
			int scaleHeight = 0;
			if ((process & ImageTask.PROCESS_SCALE) == ImageTask.PROCESS_SCALE) {
				scaleWidth = task.getScaledWidth();
				scaleHeight = task.getScaledHeight();
			}
			Bitmap.Config config = Bitmap.Config.ARGB_8888;
			if ((process & ImageTask.PROCESS_RESAMPLE_PIXEL) == ImageTask.PROCESS_RESAMPLE_PIXEL) {
				config = task.getOutPixelFormat();
			}
			// Only the rounded bit is passed on as round; the other bits have already been turned
			// into size and config values.
			if ((process & ImageTask.PROCESS_ROUNDED) == ImageTask.PROCESS_ROUNDED) {
				bitmap = getImage(task.getUrl(), ImageTask.PROCESS_ROUNDED, scaleWidth, scaleHeight, config);
			} else {
				bitmap = getImage(task.getUrl(), 0, scaleWidth, scaleHeight, config);
			}
			// The result is posted even when bitmap is null, so listeners learn of failures
			// through a null bitmap.
			ImageDeliver deliverRun = new ImageDeliver(bitmap, task.getListener(), task);
			mHandler.post(deliverRun);
			// Clears the reference so the next loop pass cannot reuse a finished task.
			task = null;
		}

		/**
		 * Chosen by two AppFuncConfig flags: JNI takes precedence, then the disk-cached download,
		 * and otherwise a direct network decode.
		 */
		public Bitmap getImage(String url, int round, int scaleWidth, int scaleHeight, Bitmap.Config config) {
			if (AppFuncConfig.FUNCTION_BITMAP_FROM_JNI) {
				return getImageJNI(url, round, scaleWidth, scaleHeight, config);
			} else {
				if (AppFuncConfig.FUNCTION_DOWNLOAD_BITMAP) {
					return getImageNative(url, round, scaleWidth, scaleHeight, config);
				} else {
					return getImageNet(url, round, scaleWidth, scaleHeight, config);
				}
			}

		}

		/**
		 * 如果进行本地缓存就执行的方法
		 * 
		 * @param url
		 * @param round
		 * @param scaleWidth
		 * @param scaleHeight
		 * @param config
		 * @return
		 */
		private synchronized Bitmap getImageNative(String url, int round, int scaleWidth, int scaleHeight, Bitmap.Config config) {
			// The cache file is named from the URL, and its absolute path doubles as the
			// memory-cache key, so the disk and memory entries for one URL share a key.
			File file = new File(GlobalVariable.getInstance().getPicCachePath(), GeneralUtils.getImageNameFromUrl(url));
			Bitmap bit = bitmapCache.getBitmapFromMemCache(file.getAbsolutePath());
			// 本地图片位图缓存,防止存在硬盘本地图片更新,但图片缓存未更新
			if (file.exists()) {
				// A memory hit counts only while the disk file still exists and the bitmap is
				// non-empty and not recycled; otherwise the bitmap is decoded again from disk.
				if (bit != null && bit.getWidth() * bit.getHeight() != 0 && !bit.isRecycled()) {
					return bit;
				}
				bit = BitmapTools.decodeFile(file.getAbsolutePath(), config, scaleWidth, scaleHeight);
				if (bit != null) {
					// A zero-area decode marks the file as bad, so it is deleted and the code
					// falls through to the download below.
					if (bit.getWidth() * bit.getHeight() == 0) {
						file.delete();
						bit = null;
					}
					else {
						bitmapCache.addBitmapToMemoryCache(file.getAbsolutePath(), bit);
						return bit;
					}
				}
			}
			try {
				InputStream is = http.getImageInputStreamFromURL(url);
				if (is == null) {
					Logger.e(TAG, "getImage[" + task.getName() + "] inputStream is null url:" + url);
					return null;
				}
				// The data goes to a random-named temp file that is renamed afterwards, so a
				// partial download never appears under the name the exists() check looks for.
				File tmp = new File(GlobalVariable.getInstance().getPicCachePath(), UUID.randomUUID().toString());
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(tmp);
					int read = 0;
					byte[] data = new byte[32 * 1024];
					while ((read = is.read(data)) != -1) {
						fos.write(data, 0, read);
					}
				} catch (IOException e) {
					// If reading or writing fails, the temp file is removed and the exception is
					// rethrown to the IOException handler below.
					tmp.delete();
					throw e;
				} finally {
					if (fos != null) fos.close();
					is.close();// 用来释放资源
				}
				// Reached only after the full copy, with both streams closed.
				tmp.renameTo(file);
				Logger.i(TAG, "getImage[" + task.getName() + "] DataOK ok url" + url);
				// Decoded with the same config and scale as a disk hit; only non-empty results are
				// cached, though whatever decodes is returned.
				bit = BitmapTools.decodeFile(file.getAbsolutePath(), config, scaleWidth, scaleHeight);
				if (bit != null && bit.getWidth() * bit.getHeight() != 0) {
					bitmapCache.addBitmapToMemoryCache(file.getAbsolutePath(), bit);
				}
			}
			catch (MalformedURLException e) {
				bit = null;
				Logger.e(TAG, "getImage[" + task.getName() + "] MalformedURLException url:" + url);
			}
			catch (ProtocolException e) {
				bit = null;
				Logger.e(TAG, "getImage[" + task.getName() + "] ProtocolException url:" + url);
			}
			catch (FileNotFoundException e) {
				bit = null;
				Logger.e(TAG, "getImage[" + task.getName() + "] FileNotFoundException url:" + url);
			}
			catch (IOException e) {
				bit = null;
				Logger.e(TAG, "getImage[" + task.getName() + "] IOException url:" + url);
				// Only this handler removes the cache file; the other exception types leave the
				// disk as it is.
				if (file.exists())
					file.delete();
			}
			catch (Exception e) {
				bit = null;
				e.printStackTrace();
			}
			return bit;
		}

		/**
		 * 如果不经过本地缓存就执行的方法
		 * 
		 * @param url
		 * @param round
		 * @param scaleWidth
		 * @param scaleHeight
		 * @param config
		 * @return
		 */
		private synchronized Bitmap getImageNet(String url, int round, int scaleWidth, int scaleHeight, Bitmap.Config config) {
			Bitmap bit = null;
			// Skips both the disk cache and the memory cache and decodes straight from the
			// response stream.
			InputStream is = http.getImageInputStreamFromURL(url);
			if (is == null) {
				Logger.e(TAG, "getImage by net[" + task.getName() + "] inputStream is null url:" + url);
				return bit;
			}
			bit = BitmapTools.decodeStream(is, config, scaleWidth, scaleHeight);
			return bit;
		}

		/**
		 * 通过JNI获取图片,当前直接返回null
		 * 
		 * @param url
		 * @param round
		 * @param scaleWidth
		 * @param scaleHeight
		 * @param config
		 * @return
		 */
		public Bitmap getImageJNI(String url, int round, int scaleWidth, int scaleHeight, Bitmap.Config config) {
			return null;
		}

	}

	/**
	 * Drops pending high-priority tasks only; tasks already taken by workers still finish and
	 * deliver.
	 */
	public void clearHighQueue() {
		Logger.i(TAG, "clearHighQueue");
		synchronized (highImageQueue) {
			highImageQueue.clear();
		}
	}

	public int addHighTask(ImageTask task) {
		int ret = -1;
		if (task != null && !TextUtils.isEmpty(task.getUrl())) {
			Logger.i(TAG, "addHighTask[" + task.getName() + "] queueSize:" + highImageQueue.size() + " url:" + task.getUrl());
			// The id is assigned outside the queue lock; getTaskId locks the loader itself, so ids
			// stay distinct across both queues.
			task.setTaskId(getTaskId());
			synchronized (highImageQueue) {
				imageTaskCount++;
				highImageQueue.add(task);
			}
			// The returned id is what cancelImageTask expects; -1 means the task was null or had
			// an empty URL and was not queued.
			ret = task.getTaskId();
		}
		return ret;
	}

	/**
	 * Searches the low queue first, then the high one, and removes at most one match. A task a
	 * worker has already taken cannot be cancelled, and its result is still delivered.
	 */
	public void cancelImageTask(int taskId) {
		synchronized (imgTaskQueue) {
			for (int i = imgTaskQueue.size() - 1; i >= 0; i--) {
				if (taskId == imgTaskQueue.get(i).getTaskId()) {
					ImageTask task = imgTaskQueue.remove(i);
					Logger.i(TAG, "cancelImageTask imgTaskQueue url:" + task.getUrl());
					return;
				}
			}
		}
		synchronized (highImageQueue) {
			for (int i = highImageQueue.size() - 1; i >= 0; i--) {
				if (taskId == highImageQueue.get(i).getTaskId()) {
					ImageTask task = highImageQueue.remove(i);
					Logger.i("image", "cancelImageTask highImageQueue url:" + task.getUrl());
					return;
				}
			}
		}
	}

	// 先加入到Img列表中
	public int addTask(ImageTask task) {
		int ret = -1;
		if (task != null && !TextUtils.isEmpty(task.getUrl())) {
			Logger.i(TAG, "addTask [" + task.getName() + "]url:" + task.getUrl());
			synchronized (imgTaskQueue) {
				imageTaskCount++;
				task.setTaskId(getTaskId());
				imgTaskQueue.add(task);
				ret = task.getTaskId();
			}
		}
		return ret;
	}

	// 从高优先级队列中取出任务
	private ImageTask getTaskFromHighImageQueue() {
		ImageTask task = null;
		synchronized (highImageQueue) {
			if (highImageQueue.size() > 0) {
				Logger.i(TAG, "getTaskFormHigh queueSize=" + highImageQueue.size());
				// Removing index 0 gives first-in, first-out order.
				task = highImageQueue.remove(0);
			}
		}
		return task;
	}

	private ImageTask getTaskFromLowImageQueue() {
		ImageTask task = null;
		synchronized (imgTaskQueue) {
			if (imgTaskQueue.size() > 0) {
				task = imgTaskQueue.remove(0);
			}
		}
		return task;
	}

	/**
	 * Must run before tasks are processed, because workers use http and the bitmap cache set here.
	 * Priorities 4 and 3 sit below Thread.NORM_PRIORITY (5), with the high workers above the low
	 * one.
	 */
	public void start(Context context) {
		bitmapCache.init(context);
		http = HttpWrapper.getInstance(context);
		for (int i = 0; i < HighImagePool.length; i++) {
			HighImagePool[i] = new Thread(new ImageRunnalbe(ImageRunnalbe.HIGH));
			HighImagePool[i].setName("HighImagePool:" + i);
			HighImagePool[i].setPriority(4);
			HighImagePool[i].start();
		}
		for (int i = 0; i < LowImagePool.length; i++) {
			LowImagePool[i] = new Thread(new ImageRunnalbe(ImageRunnalbe.LOW));
			LowImagePool[i].setName("LowImagePool:" + i);
			LowImagePool[i].setPriority(3);
			LowImagePool[i].start();
		}
	}

	/**
	 * Workers exit after their current task; queued tasks stay in the lists.
	 */
	public void stop() {
		this.exitFlag = true;
	}

	/**
	 * Pre-increment makes the first id 1, so ids stay distinct from the -1 failure return.
	 */
	private synchronized int getTaskId() {
		return ++taskId;
	}

	// 在主线程中回调图片加载结果
	private class ImageDeliver implements Runnable {

		private Bitmap bit;
		private LoadImageSuccess mListener;
		private ImageTask task;

		public ImageDeliver(Bitmap bit, LoadImageSuccess listener, ImageTask task) {
			this.bit = bit;
			this.mListener = listener;
			this.task = task;
		}

		@Override
		public void run() {
			// With no listener, the bitmap is dropped and only an error is logged.
			if (mListener != null) {
				mListener.loadSucess(bit, task);
			}
			else {
				Logger.e(TAG, "加载海报失败!");
			}

		}
	}

}
