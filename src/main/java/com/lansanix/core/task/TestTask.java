/*
 * Does nothing: every override returns null or has an empty body, so this task supplies no URL,
 * form, name or response handling.
 */
package com.lansanix.core.task;

import com.lansanix.api.domain.ApiResponse;
import com.lansanix.core.AbsMainApiTask;

import java.util.List;

import org.apache.http.NameValuePair;

public class TestTask extends AbsMainApiTask {


	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public List<NameValuePair> getPostForm() {
		return null;
	}

	@Override
	public String getTaskName() {
		return null;
	}

	@Override
	public void perform(ApiResponse rep) {
		
	}

	
	
}
