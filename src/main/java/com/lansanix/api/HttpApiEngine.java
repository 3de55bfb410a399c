/*
 * Runs queued HTTP API tasks on two background worker threads that poll one shared first-in,
 * first-out list. addTask gives each task a rising id and appends it to the list. Each worker
 * takes the oldest task, serves it from the cache or retries the request, then calls the task's
 * perform either on its own thread or, for UI-safe tasks, through a Handler. unInit only sets a
 * flag that workers check between tasks.
 */
package com.lansanix.api;

import android.os.Handler;
import android.os.Message;

import com.lansanix.api.domain.AbsApiTask;
import com.lansanix.api.domain.ApiResponse;
import com.lansanix.api.tools.ApiCache;
import com.lansanix.utils.Logger;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title:双线程HttpClient </p>
 */

public class HttpApiEngine {
	public static final String TAG = "HttpEngine";
	private static final int API_TASK_NUM=2;

	private Handler uiHander = null;
	private int taskCurrentId=0;		//最后的任务id号
	/**
	 * Volatile so that the write in unInit is seen by the worker threads, which stop at their next
	 * loop check.
	 */
	private volatile boolean exitFlag = false;

	private List<AbsApiTask> apiTaskQueue=new ArrayList<AbsApiTask>();

	private Thread ApiPool[]=new Thread[API_TASK_NUM];

	public void init(boolean isUISafeSupport) {
		
		if (isUISafeSupport) {
			// A no-argument Handler binds to the looper of the thread that calls init, so UI-safe
			// callbacks run on that thread; message 9977 carries the finished task.
			uiHander = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 9977:
						AbsApiTask task = (AbsApiTask) msg.obj;
						if (task != null) {
							task.perform(task.getSCResponse());
						}
						break;
					}
				}
			};
		}

		for(int i=0;i<ApiPool.length;i++) {
			ApiPool[i]=new Thread(new ApiRunnable());
			ApiPool[i].setName("ApiThread:"+i);
			ApiPool[i].start();
		}
	}
	
	

	public void unInit() {
		Logger.i(TAG,  "unInit");
		exitFlag = true;
	}
	
	public int addTask(AbsApiTask task) {
		if (task != null) {
			synchronized(apiTaskQueue) {
				// Ids are assigned under the queue lock, so concurrent callers get distinct ids:
				// the first task gets 1 and the next gets 2.
				task.setTaskId(buildNewTaskId());
				task.markInQueueTime();
				apiTaskQueue.add(task);
				
				Logger.i(TAG,  "addTask taskId:" + task.getTaskId() +", name:"+task.getTaskName()+", info:"+task.toString());
				return task.getTaskId();
			}
		}
		return -1;
	}

	private AbsApiTask getWaitTask() {
		synchronized(apiTaskQueue) {
			if(apiTaskQueue.size()>0) {
				return apiTaskQueue.remove(0); //从最旧的开始取
			}
			return null;
		}
	}
	
	private int buildNewTaskId() {
		return ++taskCurrentId;
	}

	/**
	 * SC队列线程
	 */
	private class ApiRunnable implements Runnable {

		@Override
		public void run() {
			Logger.i(TAG, "ApiRunnable thread:"+Thread.currentThread().getName());
			while (!exitFlag) {
				AbsApiTask task = getWaitTask();
				if(task!=null) {
					runTask(task);
				} else {
					try {
						// When the queue is empty, the worker sleeps 10 ms before it polls again.
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		public void runTask(AbsApiTask task) {
			Logger.i(TAG,  "runTask taskId:" + task.getTaskId() + ", Name:"+task.getTaskName()+" , url:"+task.getUrl());
						
			ApiResponse rep;
			if(task.getCacheLife()>0) { //缓存优先
				byte[] bs = ApiCache.getCachedData(task.getUrl());
				if(bs!=null) {
					rep = new ApiResponse();
					rep.setHttpCode(HttpURLConnection.HTTP_OK);
					rep.setContents(bs);
					rep.setRunState(1);
					rep.setHttpReason("cached");
				} else {
					int count = 0;
					// Makes up to four attempts with 10-second timeouts; a response with run state
					// 1 stops the loop early.
					do {
						count++;
						rep = HttpApiClient.doRequest(task, 10000, 10000);
					} while (count < 4 && (rep == null || rep.getRunState()!=1));
					
					// Only HTTP 200 responses are cached, and they are kept for the task's cache
					// life.
					if(task.getCacheLife()>0
							&& rep!=null && rep.getHttpCode()==HttpURLConnection.HTTP_OK) {
						ApiCache.updateCache(task.getUrl(), rep.getContents(), task.getCacheLife());
					}
				}
			} else {
				int count = 0;
				do {
					count++;
					rep = HttpApiClient.doRequest(task, 10000, 10000);
				} while (count < 4 && (rep == null || rep.getRunState()!=1));
			}
			
		
			// If every attempt returned null, the task ends without any callback.
			if (rep != null) {
				task.setSCResponse(rep);
				// If init was given false, there is no handler, so a UI-safe task stores its
				// response but perform is not called.
				if (task.getIsUiSafe()) {
					if (uiHander != null) {
						Message msg = uiHander.obtainMessage(9977, task);
						uiHander.sendMessage(msg);
					}
				} else {
					task.perform(task.getSCResponse());
				}
			}
		}
	}
}
