/*
 * Mutable container pairing a list of Withdrawals with a nextVal string; both start null and the
 * setters store the given objects by reference.
 */
package com.lansanix.bean;

import java.util.List;

public class WithdrawalsList {
	private String nextVal;
	private List<Withdrawals> withdrawals;
	
	public String getNextVal() {
		return nextVal;
	}
	public void setNextVal(String nextVal) {
		this.nextVal = nextVal;
	}
	public List<Withdrawals> getWithdrawals() {
		return withdrawals;
	}
	public void setWithdrawals(List<Withdrawals> withdrawals) {
		this.withdrawals = withdrawals;
	}
	@Override
	public String toString() {
		return "WithdrawalsList [nextVal=" + nextVal
				+ ", withdrawals=" + withdrawals + "]";
	}
}
