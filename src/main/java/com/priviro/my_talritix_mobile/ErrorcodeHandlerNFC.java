/*
 * Turns an integer result code from the NFC and payment layer into display text. Negative codes
 * count as exceptions and are read from NFCMException.desc at the negated index. Codes 0 to 38
 * each have a named constant and a fixed message, and any other positive code shows the bare
 * number. Some messages are short title-case labels and others are full sentences addressed to the
 * user.
 */
package com.priviro.my_talritix_mobile;

import com.talritix.nfc.NFCMException;

public class ErrorcodeHandlerNFC {

	/**
	 * The values run without gaps from 0 to 38, and each one is matched by exactly one case in
	 * translateCode.
	 */
	public static final int RESERVED = 0;
	public static final int EZ_LINK_CARD_NOT_FOUND = 1;
	public static final int NETWORK_NOT_AVAILABLE = 2;
	public static final int PAYMENT_NOT_SUCCESSFUL = 3;
	public static final int SERVER_NOT_AVAILABLE = 4;
	public static final int TIME_OUT = 5;
	public static final int CARD_BLACKLISTED_OR_EXPIRED = 6;
	public static final int PURSE_NOT_ENABLE = 7;
	public static final int EXCEED_MAX_PURSE_LIMIT = 8;
	public static final int OUTSTANDING_AMOUNT_FOUND = 9;
	public static final int NO_OUTSTANDING_AMOUT_FOUND = 10;
	public static final int CARD_JUST_UPDATED = 11;
	public static final int INCORRECT_PAYMENT_INFO = 12;
	public static final int UNKNOWN = 13;
	public static final int CARD_UPDATE_FAILURE = 14;
	public static final int PAYMENT_TIMEOUT = 15;
	public static final int PAYMENT_AMOUNT_ERROR = 16;
	public static final int INSUFFICIENT_FUND = 17;
	public static final int PAYMENT_SERVER_NOT_AVAILABLE = 18;
	public static final int SECURE_ELEMENT_TYPE_NOT_SUPPORTED = 19;
	public static final int CONFIGURATION_ERROR = 20;
	public static final int HANDSET_NOT_SUPPORTED = 21;
	public static final int CARD_RETURN_ERROR = 22;
	public static final int NFC_MANAGER_BUSY = 23;
	public static final int CARD_DATA_NOT_CORRECT = 24;
	public static final int UNSTABLE_NETWORK_CONDITION = 25;
	public static final int PAYMENT_MODE_NOT_SUPPORTED = 26;
	public static final int CONVENIENCE_FEE_ERROR = 27;
	public static final int NOT_TALRITIX_CARD = 28;
	public static final int FEVO_PAYMENT_DURATION_SETTING_ERROR = 29;
	public static final int FEVO_CARD_NOT_FOUND = 30;
	public static final int FEVO_CARD_DATA_NOT_COMPLETE = 31;
	public static final int FEVO_CARD_ACTIVATE_PAYMENT_FAILS = 32;
	public static final int CONTACTLESS_MODE_NOT_SUPPORTED = 33;
	public static final int CONTACTLESS_MODE_SETTTING_ERROR = 34;
	public static final int GET_CSN_ERROR = 35;
	public static final int GET_CEPAS_VERSION_ERROR = 36;
	/**
	 * A separate code from HANDSET_NOT_SUPPORTED (21); the two map to different messages.
	 */
	public static final int HANDSET_NOT_SUPPORTED_ = 37;
	public static final int TAG_WAS_LOST = 38;

	
	static public String translateCode(int code){
			String errorDesc = "";
			// Unlike ErrorcodeHandler, zero is not an exception code here. Only codes below
			// RESERVED go to the exception table, so -3 reads desc[3] while 0 gives "Reserved".
			if(code<RESERVED){
				int errorcode = - code;
				errorDesc="Exception: \""+NFCMException.desc[errorcode]+"\"";
			}else{
				switch (code) {
				case RESERVED:
					errorDesc="Reserved";
					break;
				case EZ_LINK_CARD_NOT_FOUND:
					errorDesc="Ez-link Card Not Found";
					break;
				case NETWORK_NOT_AVAILABLE:
					errorDesc="Network Not Available";
					break;
				case PAYMENT_NOT_SUCCESSFUL:
					errorDesc="Payment Not Successful";
					break;
				case SERVER_NOT_AVAILABLE:
					errorDesc="Server Not Available";
					break;
				case TIME_OUT:
					errorDesc="Time Out";
					break;
				case CARD_BLACKLISTED_OR_EXPIRED:
					errorDesc="Card Blacklisted Or Expired";
					break;
				case PURSE_NOT_ENABLE:
					errorDesc="Purse Not Enable";
					break;
				case EXCEED_MAX_PURSE_LIMIT:
					errorDesc="Exceed Max_purse_limit";
					break;
				case OUTSTANDING_AMOUNT_FOUND:
					errorDesc="Outstanding Amount Found";
					break;
				case NO_OUTSTANDING_AMOUT_FOUND:
					errorDesc="No Outstanding Amout Found";
					break;
				case CARD_JUST_UPDATED:
					errorDesc="Card Just Updated";
					break;
				case INCORRECT_PAYMENT_INFO:
					errorDesc="Incorrect Payment Info";
					break;
				case UNKNOWN:
					errorDesc="Unknown";
					break;
					
				case CARD_UPDATE_FAILURE:
					errorDesc="Card Update Failure";
					break;
				case PAYMENT_TIMEOUT:
					errorDesc="Payment Timeout";
					break;
				case PAYMENT_AMOUNT_ERROR:
					errorDesc="Payment Amount Error";
					break;
				case INSUFFICIENT_FUND:
					errorDesc="Insufficient Fund";
					break;
				case PAYMENT_SERVER_NOT_AVAILABLE:
					errorDesc="Payment Server Not Available";
					break;
				case SECURE_ELEMENT_TYPE_NOT_SUPPORTED:
					errorDesc="Secure Element Type Not Supported";
					break;
				case CONFIGURATION_ERROR:
					errorDesc="Configuration Error";
					break;
				// This code and the ones up to 24 produce full sentences for the user rather than
				// labels.
				case HANDSET_NOT_SUPPORTED:
					errorDesc="The application is not supported by your handset.";
					break;
				// CARD_RETURN_ERROR and NFC_MANAGER_BUSY show the same text, so the user cannot
				// tell the two apart.
				case CARD_RETURN_ERROR:
					errorDesc="Unable to read ez-link card. Please check your phone function and try again later.";
					break;
				case NFC_MANAGER_BUSY:
					errorDesc="Unable to read ez-link card. Please check your phone function and try again later.";
					break;
				case CARD_DATA_NOT_CORRECT:
					errorDesc="Invalid Card Data. Please ensure that this is an ez-link card.";
					break;
				case UNSTABLE_NETWORK_CONDITION:
					errorDesc="Unstable Network Condition";
					break;
				// From here on the cases are written as number literals; each equals the constant
				// with the same value, so 26 is PAYMENT_MODE_NOT_SUPPORTED and 33 is
				// CONTACTLESS_MODE_NOT_SUPPORTED. Changing one of those constants would not move
				// its case.
				case 26:
					errorDesc="Payment Mode Not Supported";
					break;	
				case 27:
					errorDesc="Convenience Fee Error";
					break;	
				case 28:
					errorDesc="This is not an ez-link card as it is not issued by EZ-Link Pte Ltd.";
					break;	
				case 29:
					errorDesc="Fevo Payment Duration Setting Error";
					break;	
				case 30:
					errorDesc="Fevo Card Not Found";
					break;	
				case 31:
					errorDesc="Fevo Card Data Not Complete";
					break;	
				case 32:
					errorDesc="Fevo Card Activate Payment Fails";
					break;	
				case 33:
					errorDesc="Contactless Mode Not Supported";
					break;	
				case 34:
					errorDesc="Contactless Mode Settting Error";
					break;	
				case 35:
					errorDesc="Get Csn Error";
					break;	
				case 36:
					errorDesc="Get Cepas Version Error";
					break;
				// 37 is HANDSET_NOT_SUPPORTED_ and gets a short label, while 21 gets a full
				// sentence.
				case 37:
					errorDesc="Handset Not Supported";
					break;
				// 38 is TAG_WAS_LOST, and its message tells the user when to retry and whom to
				// call.
				case 38:
					errorDesc="Unable to top-up the ez-link card over My EZ-Link Mobile. Please try again within the next 24 hours. If the error persists, please call 6000 0000 (8AM to 6PM daily \u2013 except public holidays).";
					break;
				// Any positive code above 38 lands here, so 9203 gives "Payment code: 9203" rather
				// than the cancellation text ErrorcodeHandler gives it.
				default:
					errorDesc="Payment code: "+code;
					break;
				}
			}
			return  errorDesc;
	}
}
