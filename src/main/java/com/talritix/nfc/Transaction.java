package com.talritix.nfc;

/**
 * 	<p><b>Transaction</b> represents a single transaction.</p>
 */
public class Transaction {
	public String	txnType, txnAmt, txnDatetime, txnUserData, txnALAmt;
	
	/**
	 * Return the type of this transaction.
	 * @return the type of this transaction.
	 */
	public String getTxnType() {
		return txnType;
	}
	
	/**
	 * Return the payment amount of this transaction.
	 * @return the payment amount of this transaction.
	 */
	public String getTxnAmt() {
		return txnAmt;
	}
	
	/**
	 * Return the date and time of this transaction.
	 * @return the date and time of this transaction.
	 */
	public String getTxnDatetime() {
		return txnDatetime;
	}
	
	/**
	 * Return the user data of this transaction.
	 * @return the user data of this transaction.
	 */
	public String getUserData() {
		return txnUserData;
	}

	public String getALAmt() {
		return txnALAmt;
	}
}
