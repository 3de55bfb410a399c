/*
 * Builds an Alipay order string from the order fields and the fixed merchant settings, logs it,
 * and runs the blocking payment on a new thread for each call. alipay returns nothing, so the
 * caller learns the outcome only from the message on its Handler. One shared instance is kept, and
 * it holds no per-payment state.
 */
package com.welbedor.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.lansanix.utils.Logger;

/**
 * Alipay payment. The result string of the payment is posted to the caller's Handler with what =
 * MSG_ALIPAY_RESULT (1001); com.lansanix.domain.PayResult parses it.
 */
public class PayUtils {

	public static final int MSG_ALIPAY_RESULT = 1001;

	/** The merchant account (partner id and seller account) the payments are made to. */
	private static final String PARTNER = "";
	private static final String SELLER = "";

	private static PayUtils instance;

	private PayUtils() {
	}

	public static synchronized PayUtils getInstance() {
		if (instance == null) {
			instance = new PayUtils();
		}
		return instance;
	}

	/**
	 * Pays amount (yuan, as "12.50") for the order. The payment runs off the UI thread because
	 * PayTask.pay blocks until it is over.
	 */
	public void alipay(final Activity activity, final Handler handler, String orderId,
			String subject, String amount, String notifyUrl) {
		final String orderInfo = buildOrderInfo(orderId, subject, amount, notifyUrl);
		Logger.i("--->UN PayUtils.alipay; orderInfo : " + orderInfo);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A new PayTask is created for each payment, bound to the given activity.
				String result = new PayTask(activity).pay(orderInfo, true);
				Message msg = new Message();
				msg.what = MSG_ALIPAY_RESULT;
				msg.obj = result;
				// The message is handled on the thread of the Handler's Looper, not on this worker
				// thread.
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * The order in Alipay's key="value" form joined with "&".
	 */
	private String buildOrderInfo(String orderId, String subject, String amount, String notifyUrl) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(PARTNER).append("\"");
		sb.append("&seller_id=\"").append(SELLER).append("\"");
		// Values go in as given, between double quotes: an amount of "12.50" becomes
		// total_fee="12.50".
		sb.append("&out_trade_no=\"").append(orderId).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		// body repeats the subject text.
		sb.append("&body=\"").append(subject).append("\"");
		sb.append("&total_fee=\"").append(amount).append("\"");
		sb.append("&notify_url=\"").append(notifyUrl).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}
}
