/*
 * Turns an integer result code into a message for the user. Zero and negative codes are read from
 * NFCMException.desc at the code's absolute value, and positive codes get fixed payment messages.
 */
package com.priviro.my_talritix_mobile;

import com.talritix.nfc.NFCMException;

public class ErrorcodeHandler {
	public static final int FAILED = 3;
	public static final int DUPLICATE_RECORDS = 9506;
	public static final int SUCCESSFUL = 1;
	public static final int PAYMENT_INTERRUPTED = 2;
	public static final int PAYMENT_CANCELLED = 9203;
	public static final int PAYMENT_DATA_INVALID = 9213;
	public static final int PROCESS_INTERRUPTED = 4;      
	
	static public String translateCode(int code){
		String errorDesc="";
		// Zero counts as an exception code here: 0 reads desc[0], and -5 reads desc[5].
		if(code<=0){
			int errorcode = - code;
			errorDesc="Exception: \""+NFCMException.desc[errorcode]+"\"";
		}else{
			switch (code) {
			case SUCCESSFUL:
				errorDesc="Payment successful.";
				break;
			case PAYMENT_INTERRUPTED:
				errorDesc="Payment interrupted. Please try again.";
				break;
			case PAYMENT_CANCELLED:
				errorDesc="Payment cancelled. Please try again.";
				break;
			case PAYMENT_DATA_INVALID:
				errorDesc="Payment data invalid. Please try again.";
				break;
			case FAILED:
				errorDesc="Payment failed. Please try again.";
				break;
			case DUPLICATE_RECORDS:
				errorDesc="Duplicate records found. Please try again.";
				break;
			case PROCESS_INTERRUPTED:
				errorDesc="Process interrupted. Please try again.";
				break;
			// Unlisted positive codes fall back to the number, so 7 gives "Payment code: 7".
			default:
				errorDesc="Payment code: "+code;
				break;
			}
		}
		return  errorDesc;
	}
}
