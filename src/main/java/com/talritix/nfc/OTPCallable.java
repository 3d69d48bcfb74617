package com.talritix.nfc;

/**
 * Shows the 3-D Secure page of a payment and returns when the user is done with it: 1 when it failed.
 */
public interface OTPCallable {
	int call(OTPageInfo info);
}
