/*
 * A singleton default uncaught-exception handler: init installs it once and remembers the handler
 * it replaced. uncaughtException logs the thread name and the full stack trace, then passes the
 * same thread and throwable on to that saved handler.
 */
package com.welbedor.carspaces;

import android.content.Context;
import android.util.Log;

import com.lansanix.utils.Logger;

/**
 * 全局未捕获异常处理：记录日志后交给原来的处理器(系统默认会结束进程)。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * A second call does nothing, so the previous handler is never this one.
	 */
	public void init(Context context) {
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			return;
		}
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			Logger.e(TAG, "uncaught exception in " + thread.getName() + ":\n"
					+ Log.getStackTraceString(ex));
		} catch (Throwable t) {
			// Logging must not hide the original crash.
		}
		// When no handler was installed before init, nothing runs after the log line, so this
		// method itself does not end the process.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
