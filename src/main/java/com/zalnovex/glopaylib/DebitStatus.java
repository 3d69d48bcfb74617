package com.zalnovex.glopaylib;

/**
 * The state of a purse debit, as CepasManager reports it to the payment screen: the two progress steps, the debit
 * done (SUCCESS, ordinal 2, which the screen takes as the end of the payment), a retap, and a failure.
 */
public enum DebitStatus {
	PRE_PROCESSING, PROCESSING, SUCCESS, RETAP, FAIL
}
