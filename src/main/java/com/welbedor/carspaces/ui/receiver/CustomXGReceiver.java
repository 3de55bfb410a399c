/*
 * Handles callbacks from the push library's base receiver for registration, unregistration, tag
 * changes, incoming text messages, and notification display and clicks. Each override only writes
 * one info log line made of a shared prefix and the callback name. None reads its context, result
 * code or payload, so no message or result is passed on from here.
 */
package com.welbedor.carspaces.ui.receiver;

import android.content.Context;

import com.lansanix.utils.Logger;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class CustomXGReceiver extends XGPushBaseReceiver {

	/**
	 * 反注册的回调函数
	 */
	@Override
	public void onUnregisterResult(Context arg0, int arg1) {
		Logger.i("--->UN   XXX onUnregisterResult");
	}

	/**
	 * 收到文本消息的回调函数
	 */
	@Override
	public void onTextMessage(Context arg0, XGPushTextMessage arg1) {
		Logger.i("--->UN   XXX onTextMessage");
	}

	/**
	 * 通知展示的回调函数
	 */
	@Override
	public void onNotifactionShowedResult(Context arg0,
			XGPushShowedResult arg1) {
		Logger.i("--->UN   XXX onNotifactionShowedResult");
	}

	/**
	 * 点击通知栏的回调函数
	 */
	@Override
	public void onNotifactionClickedResult(Context arg0, XGPushClickedResult arg1) {
		Logger.i("--->UN   XXX onNotifactionClickedResult");
	}

	/**
	 * 删除标签的回调函数
	 */
	@Override
	public void onDeleteTagResult(Context arg0, int arg1, String arg2) {
		Logger.i("--->UN   XXX onDeleteTagResult");
	}

	/**
	 * 设置标签的回调函数
	 */
	@Override
	public void onSetTagResult(Context arg0, int arg1, String arg2) {
		Logger.i("--->UN   XXX onSetTagResult");
	}

	/**
	 * 注册的回调函数
	 */
	@Override
	public void onRegisterResult(Context arg0, int arg1,
			XGPushRegisterResult arg2) {
		// The error code and the result object are ignored, so success and failure produce the
		// same log line.
		Logger.i("--->UN   XXX onRegisterResult");
	}

}
