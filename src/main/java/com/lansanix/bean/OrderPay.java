/*
 * Holds the two string values of a pay-start reply. Both are null until set, and toString prints
 * them for logs.
 */
package com.lansanix.bean;

/**
 * Reply of order_pay_start: the order id and the UnionPay tn.
 */
public class OrderPay {
	private String orderId;
	private String tn;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getTn() {
		return tn;
	}

	public void setTn(String tn) {
		this.tn = tn;
	}

	@Override
	public String toString() {
		return "OrderPay [orderId=" + orderId + ", tn=" + tn + "]";
	}
}
