/*
 * Fixed values for payment testing: a dev-mode flag, integer card-type codes, and paired correct
 * and wrong card numbers, CVVs and expiry dates.
 */
package com.priviro.my_talritix_mobile;

public class PaymentData {

	public static final boolean isDevMode		= true;
	
	/**
	 * Card types are plain int codes 0 to 2 rather than an enum.
	 */
	public static final int PAY_TYPE_VISA 			= 0;
	public static final int PAY_TYPE_MASTERCARD 	= 1;
	public static final int PAY_TYPE_AMEX 			= 2;
	

	public final static String CREDIT_NUMBER_CORRECT = "5111111111111111";
	public final static String CREDIT_NUMBER_WRONG 	= "1234567890123456";
	
	public final static String CREDIT_CVV_CORRECT 	= "123";
	public final static String CREDIT_CVV_WRONG 	= "999";

	public final static String CREDIT_EXP_MONTH_CORRECT 		= "11";
	public final static String CREDIT_EXP_YEAR_CORRECT 			= "13";

	public final static String CREDIT_EXP_MONTH_WRONG 			= "10";
	public final static String CREDIT_EXP_YEAR_WRONG 			= "13";

}
