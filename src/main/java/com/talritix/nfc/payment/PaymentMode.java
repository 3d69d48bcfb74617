package com.talritix.nfc.payment;

import com.talritix.nfc.NFCMException;

/**
 * Payments from the card: pay an amount in cents for a reference, and activate auto top-up with an activation
 * reference number.
 */
public interface PaymentMode {
	void pay(String ref, int amt) throws NFCMException;

	void atu(String ref) throws NFCMException;
}
