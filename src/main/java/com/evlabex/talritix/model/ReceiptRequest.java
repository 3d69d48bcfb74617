package com.evlabex.talritix.model;

/**
 * A receipt upload that did not reach the receipt service, kept to be sent again.
 */
public class ReceiptRequest {
	public long id;
	public String cardNo;
	public String orderNo;
	public String merchantRefNo;
	public String amount;
	public String receiptData;
	public String statusCode;
	public String statusDesc;
}
