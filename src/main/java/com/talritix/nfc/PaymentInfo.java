package com.talritix.nfc;

/**
 * A top-up payment: the amount in cents, the card it is for, the convenience fee from getConvenientFee, and the
 * credit card that pays.
 */
public class PaymentInfo {
	public String pAmount;
	public String cardNumber;
	public String expiryMonth;
	public String expiryYear;
	public String cvv;
	String can;
	int convenientFee;

	public PaymentInfo(String pAmount, String cardNumber, String expiryMonth, String expiryYear, String cvv) {
		this.pAmount = pAmount;
		this.cardNumber = cardNumber;
		this.expiryMonth = expiryMonth;
		this.expiryYear = expiryYear;
		this.cvv = cvv;
	}

	public void setCAN(String can) {
		this.can = can;
	}

	public String getCAN() {
		return can;
	}

	public void setConvenientFee(int convenientFee) {
		this.convenientFee = convenientFee;
	}

	public int getConvenientFee() {
		return convenientFee;
	}
}
