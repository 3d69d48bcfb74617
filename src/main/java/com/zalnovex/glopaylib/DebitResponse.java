package com.zalnovex.glopaylib;

/**
 * The outcome of a purse debit: its status, the card's CAN, and the message. A done debit's message ends in the new
 * balance ("... bal $12.30"); a retap or failure names its cause.
 */
public class DebitResponse {
	private final DebitStatus debitStatus;
	private final String can;
	private final String responseMsg;

	public DebitResponse(DebitStatus debitStatus, String can, String responseMsg) {
		this.debitStatus = debitStatus;
		this.can = can;
		this.responseMsg = responseMsg;
	}

	public DebitStatus getDebitStatus() {
		return debitStatus;
	}

	public String getCan() {
		return can;
	}

	public String getResponseMsg() {
		return responseMsg;
	}
}
