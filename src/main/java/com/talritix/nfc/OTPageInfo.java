package com.talritix.nfc;

/**
 * The 3-D Secure page of a payment, as the payment service hands it back after "RDR": the bank's page address,
 * the request for it, the merchant data and the address the bank returns to (null when the service gives none).
 */
public class OTPageInfo {
	public final String acsUrl;
	public final String paReq;
	public final String md;
	public final String termUrl;

	public OTPageInfo(String acsUrl, String paReq, String md, String termUrl) {
		this.acsUrl = acsUrl;
		this.paReq = paReq;
		this.md = md;
		this.termUrl = termUrl;
	}
}
