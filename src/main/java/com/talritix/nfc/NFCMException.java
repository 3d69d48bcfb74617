/*
 * Carries an NFC-layer failure as a free-text reason, an integer code and an optional handler. The
 * codes run from 1 to 55 with no gaps, and each code is also the index of its text in desc. The
 * description of a code is therefore desc[code], and getDesc looks it up that way.
 */
package com.talritix.nfc;

public class NFCMException extends Exception {
	/**
	 * Set from the constructor's message. It can differ from the desc text for the code, though
	 * LongTaskProcessor passes desc[ERROR_UNKNOWN] together with ERROR_UNKNOWN.
	 */
	public String	reason;
	/**
	 * May be null, because LongTaskProcessor passes null. In that case getCurrentOperation throws
	 * NullPointerException.
	 */
	public NFCManagerHandler	handler;
	public int code;
	
	/**
	 * Codes start at 1 because desc[0] is a placeholder. Any new code needs its text appended to
	 * desc at the same index, or every later lookup goes out of step.
	 */
	public static final int ERROR_CARD_NOT_PRESENTED		= 1;
	public static final int ERROR_NETWORK_NOT_AVAILABLE		= 2;
	public static final int ERROR_PAYMENT_NOT_SUCCESSFUL	= 3;
	public static final int ERROR_SERVER_NOT_AVAILABLE		= 4;
	public static final int ERROR_TIME_OUT					= 5;
	public static final int ERROR_CARD_BLACKLISTED_OR_EXPIRED= 6;
	public static final int ERROR_PURSE_NOT_ENABLE			= 7;
	public static final int ERROR_EXCEED_MAX_PURSE_LIMIT	= 8;
	public static final int ERROR_OUSTANDING_AMT_FOUND	 	= 9;
	public static final int ERROR_NO_OUTSTANDING_AMT_FOUND	= 10;
	public static final int ERROR_CARD_JUST_UPDATED			= 11;
	public static final int ERROR_INCORRECT_PAYMENT_INFO	= 12;
	public static final int ERROR_UNKNOWN					= 13;
	public static final int ERROR_CARD_UPDATE_FAIL			= 14;
	public static final int ERROR_PAYMENT_TIMEOUT			= 15;
	public static final int ERROR_PAYMENT_AMOUNT			= 16;
	public static final int ERROR_INSUFFICIENT_FUND			= 17;
	public static final int ERROR_PAYMENT_SERVER_NOT_AVAILABLE= 18;
	public static final int ERROR_SE_NOT_SUPPORTED			= 19;
	public static final int ERROR_CONFIG					= 20;
	public static final int ERROR_NOT_NFC_HANDSET			= 21;
	public static final int ERROR_SE_RETURN					= 22;
	public static final int ERROR_NFCM_BUSY					= 23;
	public static final int ERROR_CARD_DATA_ERROR			= 24;
	public static final int ERROR_NETWORK_UNSTABLE			= 25;
	public static final int ERROR_PAYMENT_MODE				= 26;
	public static final int ERROR_CONVENIENCE_FEE			= 27;
	public static final int ERROR_NOT_TALRITIX_CARD			= 28;
	public static final int ERROR_PAY_DURATION				= 29;
	public static final int ERROR_FEVO_NOT_FOUND			= 30;
	public static final int ERROR_FEVO_DATA_INCOMPLETE		= 31;
	public static final int ERROR_FEVO_ACTIVATE_PAY			= 32;
	public static final int ERROR_CONTACTLESS_TYPE_NOT_SUPPORTED = 33;
	public static final int ERROR_CL_TYPE_SETTING_FAIL		= 34;
	public static final int ERROR_GET_CSN_FAIL				= 35;
	public static final int ERROR_GET_CEPAS_VER_FAIL		= 36;
	public static final int ERROR_GANGNAM_NOT_KOREAN_HANDSET= 37;
	public static final int ERROR_TAG_WAS_LOST				= 38;
	public static final int ERROR_LOYALTY_KEYFILE_NOT_FOUND = 39;
	public static final int ERROR_READ_LOYALTY_KEYFILE		= 40;
	public static final int ERROR_WRITE_LOYALTY_KEYFILE		= 41;
	public static final int ERROR_SAME_KEY_FOUND			= 42;
	public static final int ERROR_DATA_UPDATE_ERROR			= 43;
	public static final int ERROR_DATA_READ_ERROR			= 44;
	public static final int ERROR_PARAMETER_ERROR			= 45;
	public static final int ERROR_PAYMENT			= 46;
	
	/**
	 * The numbering continues here without a gap. After ERROR_PAYMENT = 46 comes 47, up to
	 * ERROR_EXCEPTION = 55.
	 */
	public static final int ERROR_TXN_NOT_FOUND			= 47;
	public static final int ERROR_TXN_EXPIRED				= 48;
	public static final int ERROR_TXN_REGISTERED_BEFORE		= 49;
	public static final int ERROR_AL_ALREADY_ENABLED		= 50;	
	
	public static final int ERROR_ARN_INVALID				= 51;
	public static final int ERROR_KEY_RETRIEVAL_FAILED				= 52;
	public static final int ERROR_KEY_VERIFIVATION_FAILED				= 53;

	public static final int ERROR_SERVICE_INIT_FAILED			= 54;
	public static final int ERROR_EXCEPTION			= 55;

		
	/**
	 * Holds 56 entries, indexes 0 to 55, lined up with the codes. For example,
	 * desc[ERROR_TIME_OUT] is desc[5], "time out", and desc[ERROR_ARN_INVALID] is desc[51],
	 * "invalid data". Reordering or removing an entry shifts the text for every later code.
	 */
	public static final String[] desc = {
		"reserved",
		"EZ-Link card not found", 
		"network not available", 
		"payment not successful", 
		"server not available", 
		"time out", 
		"card blacklisted or expired",
		"purse not enable",
		"exceed max_purse_limit",
		"outstanding amount found",
		"no outstanding amout found",
		"card just updated",
		"incorrect payment info",
		"unknown",
		"card update failure",
		"payment timeout",
		"payment amount error",
		"insufficient fund",
		"payment server not available",
		"secure element type not supported",
		"configuration error",
		"handset not supported",
		"card return error",
		"NFC manager busy",
		"card data not correct",
		"unstable network condition",
		"payment mode not supported",
		"convenience fee error",
		"not talritix card",
		"fevo payment duration setting error",
		"fevo card not found",
		"fevo card data not complete",
		"fevo card activate payment fails",
		"contactless mode not supported",
		"contactless mode settting error",
		"get csn error",
		"get CEPAS version error",
		"handset not supported",
		"tag was lost",
		"loyalty key file not found",
		"read loyalty key file error", 
		"write loyalty key file error",
		"same key found",
		"data update error",
		"data read error",
		"parameter error",
		"payment error",
		"transaction not found", 
		"transaction was expired",
		"transaction was registered before",
		"autoload is already enabled",
		"invalid data",
		"key retrieval failed",
		"key verification failed",
		"service initalization failed",
		"exception error"
		};	
	
	
    /**
     * Only stores the three arguments. The message is not passed to a super constructor, so
     * getMessage() inherited from Throwable returns null and callers should read getReason()
     * instead.
     */
    public NFCMException(String msg, NFCManagerHandler h, int cc) {
        reason = msg;
        handler = h;
        code = cc;
    }
    
    public String getReason() {
    	return reason;
    }
    
    /**
     * Any num from 0 to 55 returns its text, and 56 or above returns "no desc". A negative num is
     * not caught and throws ArrayIndexOutOfBoundsException.
     */
    public String getDesc(int num) {
    	if(num >= desc.length)
    		return "no desc";
    	return desc[num];
    }
    
    /**
     * Delegates to the handler given at construction, so it depends on that handler being
     * non-null.
     */
    public int getCurrentOperation() {
    	return handler.getCurrentOperation();
    }
    
    /**
     * Returns the code exactly as given to the constructor, without checking it against the range
     * of desc.
     */
    public int getErrorCode(){
    	return code;
    }
    
}
