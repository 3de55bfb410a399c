/*
 * Base for one API call. Subclasses supply the URL, form, name and the perform callback, and the
 * queuing side sets the id, request method and queue time through the setters. getCacheLife and
 * isAutoRedirect are defaults that a subclass may override. HttpApiClient reads the method, form,
 * redirect flag and name when sending.
 */
package com.lansanix.api.domain;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * One API call run by HttpApiEngine. Request method 1 is a POST of getPostForm(); any other value
 * is a GET of getUrl(). perform() runs on the main thread while isUiSafe is true (the default),
 * else on the worker.
 */
public abstract class AbsApiTask {
	private int taskId;
	/**
	 * Set to wall-clock milliseconds by markInQueueTime and only there.
	 */
	private long inQueueTime;
	private int requestMethod;
	private boolean isUiSafe = true;
	/**
	 * An ApiResponse that the two accessors below store and return as is.
	 */
	private ApiResponse scResponse;

	public abstract String getUrl();

	/**
	 * Called on the worker thread when the request is sent.
	 */
	public abstract List<NameValuePair> getPostForm();

	public abstract String getTaskName();

	public abstract void perform(ApiResponse rep);

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public void markInQueueTime() {
		inQueueTime = System.currentTimeMillis();
	}

	public int getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(int requestMethod) {
		this.requestMethod = requestMethod;
	}

	public boolean getIsUiSafe() {
		return isUiSafe;
	}

	public void setIsUiSafe(boolean isUiSafe) {
		this.isUiSafe = isUiSafe;
	}

	/**
	 * Seconds a reply may be served from ApiCache; 0 (the default) means never cached.
	 */
	public int getCacheLife() {
		return 0;
	}

	/**
	 * False by default, so HttpApiClient hands 3xx replies to the caller instead of following
	 * them.
	 */
	public boolean isAutoRedirect() {
		return false;
	}

	public ApiResponse getSCResponse() {
		return scResponse;
	}

	public void setSCResponse(ApiResponse rep) {
		this.scResponse = rep;
	}
}
