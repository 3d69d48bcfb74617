/*
 * Carries the outcome of a model call: a string error code plus optional balances and history
 * rows. Any field that is never set stays null. TranxHistory, for example, fills only the code and
 * the list.
 */
package com.evlabex.talritix.model;

import java.util.ArrayList;
import java.util.HashMap;

public class WDResult {
	private String errorCode;
	private String preBalance;
	private String currentBalance;
	/**
	 * When filled by TranxHistory, each row maps MerchantName, Amount, Status and TranxDate to
	 * strings.
	 */
	private ArrayList<HashMap<String, String>> historyList;
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public String getPreBalance() {
		return preBalance;
	}
	public void setPreBalance(String preBalance) {
		this.preBalance = preBalance;
	}
	public String getCurrentBalance() {
		return currentBalance;
	}
	public void setCurrentBalance(String currentBalance) {
		this.currentBalance = currentBalance;
	}
	public ArrayList<HashMap<String, String>> getHistoryList() {
		return historyList;
	}
	public void setHistoryList(ArrayList<HashMap<String, String>> historyList) {
		this.historyList = historyList;
	}
	
}
