/*
 * Pairs a list of Transaction items with the nextVal string. The setter keeps the given list
 * without copying, so later changes to it show through getTransactions.
 */
package com.lansanix.bean;

import java.util.List;

/**
 * Both fields stay null until set.
 */
public class TransactionList {
	private String nextVal;
	private List<Transaction> transactions;

	public String getNextVal() {
		return nextVal;
	}

	public void setNextVal(String nextVal) {
		this.nextVal = nextVal;
	}

	public List<Transaction> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<Transaction> transactions) {
		this.transactions = transactions;
	}

	@Override
	public String toString() {
		return "TransactionList [nextVal=" + nextVal + ", transactions=" + transactions + "]";
	}
}
