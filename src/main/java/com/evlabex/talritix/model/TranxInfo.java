/*
 * Holds the details of one card transaction, such as the card number, amounts, balances, reference
 * numbers and several flags, in a single shared static instance. Code reads and fills that
 * instance through getInstance, and getNew replaces it with a blank one before a fresh
 * transaction.
 */
package com.evlabex.talritix.model;

import java.io.Serializable;

/**
 * Deserializing creates a separate object that is not the shared instance, since static fields are
 * not serialized and there is no readResolve.
 */
public class TranxInfo implements Serializable{
	/**
	 * The private constructor makes getInstance and getNew the only ways to obtain an object.
	 * getInstance keeps returning this same one until getNew swaps it.
	 */
	private static TranxInfo objTranxInfo = new TranxInfo();
	private String cardNo;
	private String paymentAmt;
	private String prevBal;			//previous balance
	private String terminalRN;
	private String autoloadStatus;
	private String cardRN;
	private String purseData;
	private String currentBal;
	private String auloloadAmount;
	private boolean needAutoLoad;
	/**
	 * This field is public as well as exposed through accessors, so callers may set it either way.
	 * Like the other flags, it is false on a new instance.
	 */
	public boolean excuseDebit;
	public boolean isExcuseDebit() {
		return excuseDebit;
	}

	public void setExcuseDebit(boolean excuseDebit) {
		this.excuseDebit = excuseDebit;
	}

	public String debitCommand;
	public String getDebitCommand() {
		return debitCommand;
	}

	public void setDebitCommand(String debitCommand) {
		this.debitCommand = debitCommand;
	}

	public boolean excuseReceipt;
	public boolean isExcuseReceipt() {
		return excuseReceipt;
	}

	public void setExcuseReceipt(boolean excuseReceipt) {
		this.excuseReceipt = excuseReceipt;
	}

	private TranxInfo(){
		
	}
	
	public static TranxInfo getInstance(){
		return objTranxInfo;
	}
	
	/**
	 * Callers that kept a reference from an earlier getInstance still hold the old object and its
	 * values. Only later getInstance calls see this blank one.
	 */
	public static TranxInfo getNew(){
		objTranxInfo = new TranxInfo();
		return objTranxInfo;
	}
	
	
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getPaymentAmt() {
		return paymentAmt;
	}
	public void setPaymentAmt(String paymentAmt) {
		this.paymentAmt = paymentAmt;
	}
	public String getPrevBal() {
		return prevBal;
	}
	public void setPrevBal(String prevBal) {
		this.prevBal = prevBal;
	}
	public String getTerminalRN() {
		return terminalRN;
	}
	public void setTerminalRN(String terminalRN) {
		this.terminalRN = terminalRN;
	}
	public String getAutoloadStatus() {
		return autoloadStatus;
	}
	public void setAutoloadStatus(String autoloadStatus) {
		this.autoloadStatus = autoloadStatus;
	}
	public String getCardRN() {
		return cardRN;
	}
	public void setCardRN(String cardRN) {
		this.cardRN = cardRN;
	}
	public String getPurseData() {
		return purseData;
	}
	public void setPurseData(String purseData) {
		this.purseData = purseData;
	}
	public String getCurrentBal() {
		return currentBal;
	}
	public void setCurrentBal(String currentBal) {
		this.currentBal = currentBal;
	}
	public String getAuloloadAmount() {
		return auloloadAmount;
	}
	public void setAuloloadAmount(String auloloadAmount) {
		this.auloloadAmount = auloloadAmount;
	}
	public boolean isNeedAutoLoad() {
		return needAutoLoad;
	}
	public void setNeedAutoLoad(boolean needAutoLoad) {
		this.needAutoLoad = needAutoLoad;
	}
	
}
