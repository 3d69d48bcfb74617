/*
 * Holds the QR payment being paid as a process-wide singleton. getQRCodeDetail fills its fields
 * from the QR text, and the getters serve them to the web-service requests. getNew replaces the
 * shared instance, so a new payment starts with null fields; getInstance returns whichever
 * instance was set last.
 */
package com.evlabex.talritix.model;

/**
 * The QR payment being paid: its text is KEY=value pairs joined by '&' (AMOUNT in dollars, ORDERNO,
 * MERCHANTREFNO, MERCHANTNAME).
 */
public class QRCode {
	private static QRCode objQRCode = new QRCode();
	private String QR_AMOUNT;
	private String orderNo;
	private String merchantRefNo;
	private String merchantName;

	private QRCode(){

	}

	public static QRCode getInstance(){
		return objQRCode;
	}

	public static QRCode getNew(){
		objQRCode = new QRCode();
		return objQRCode;
	}

	public void getQRCodeDetail(String inputString){
		// The text is split on '&', then on each pair's first '='. Keys are trimmed and
		// case-sensitive, and unknown keys are ignored. A pair without '=' gets an empty value,
		// and a later duplicate key overwrites the earlier one. Keys that are absent keep their
		// previous value. Example: "AMOUNT=1.50&ORDERNO=7" sets QR_AMOUNT to "1.50" and orderNo to
		// "7".
		for (String pair : inputString.split("&")) {
			int split = pair.indexOf('=');
			String key = split < 0 ? pair : pair.substring(0, split).trim();
			String value = split < 0 ? "" : pair.substring(split + 1).trim();
			if (key.equals("AMOUNT")) {
				QR_AMOUNT = value;
			} else if (key.equals("ORDERNO")) {
				orderNo = value;
			} else if (key.equals("MERCHANTREFNO")) {
				merchantRefNo = value;
			} else if (key.equals("MERCHANTNAME")) {
				merchantName = value;
			}
		}
	}

	public String getQR_AMOUNT() {
		return QR_AMOUNT;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public String getMerchantRefNo() {
		return merchantRefNo;
	}
	public String getMerchantName() {
		return merchantName;
	}
}
