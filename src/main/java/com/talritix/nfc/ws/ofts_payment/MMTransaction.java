package com.talritix.nfc.ws.ofts_payment;

import java.io.Serializable;

public class MMTransaction implements Serializable {

	private static final long serialVersionUID = 1L;
	public String reqRef;
	public String reqID;
	public String amountSgd;
	public String currency;
	public String amtInOriginalCur;
	public String mcc;

	public String ezlRef;
	public String trnType;

	/**
	 * @return the currency
	 */
	public String getCurrency() {
		return currency;
	}

	/**
	 * @param currency
	 *            the currency to set
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getAmtInOriginalCur() {
		return amtInOriginalCur;
	}

	public void setAmtInOriginalCur(String amtInOriginalCur) {
		this.amtInOriginalCur = amtInOriginalCur;
	}

	/**
	 * @return the amountSgd
	 */
	public String getAmountSgd() {
		return amountSgd;
	}

	/**
	 * @param amountSgd
	 *            the amountSgd to set
	 */
	public void setAmountSgd(String amountSgd) {
		this.amountSgd = amountSgd;
	}

	/**
	 * @return the ezlRef
	 */
	public String getEzlRef() {
		return ezlRef;
	}

	/**
	 * @param ezlRef
	 *            the ezlRef to set
	 */
	public void setEzlRef(String ezlRef) {
		this.ezlRef = ezlRef;
	}

	/**
	 * @return the reqRef
	 */
	public String getReqRef() {
		return reqRef;
	}

	/**
	 * @param reqRef
	 *            the reqRef to set
	 */
	public void setReqRef(String reqRef) {
		this.reqRef = reqRef;
	}

	/**
	 * @return the reqID
	 */
	public String getReqID() {
		return reqID;
	}

	/**
	 * @param reqID
	 *            the reqID to set
	 */
	public void setReqID(String reqID) {
		this.reqID = reqID;
	}

	/**
	 * @return the trnType
	 */
	public String getTrnType() {
		return trnType;
	}

	/**
	 * @param trnType
	 *            the trnType to set
	 */
	public void setTrnType(String trnType) {
		this.trnType = trnType;
	}

	/**
	 * @return the mcc
	 */
	public String getMcc() {
		return mcc;
	}

	/**
	 * @param mcc
	 *            the mcc to set
	 */
	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

}
