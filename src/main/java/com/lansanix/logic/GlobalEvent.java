/*
 * Fans user login and logout out to other singletons: userLogin calls PrivateProperty init and
 * then reloads HistroyLogic, userLogout4save only calls PrivateProperty unInit, and userlonout
 * only reloads HistroyLogic.
 */
package com.lansanix.logic;

/**
 * 全局事件分发...
 * 
 */
public class GlobalEvent {

	private static GlobalEvent mGloableEvent;

	public static GlobalEvent getInstance() {
		if (mGloableEvent == null) {
			mGloableEvent = new GlobalEvent();
		}
		return mGloableEvent;
	}

	public void userLogin() {

		// 分发事件..
		PrivateProperty.getInstance().init();
		HistroyLogic.getInstance().userStateChange();
	}

	public void userLogout4save() {
		// 分发事件..
		PrivateProperty.getInstance().unInit();

	}

	public void userlonout() {
		// 分发事件..
		HistroyLogic.getInstance().userStateChange();
	}

}
