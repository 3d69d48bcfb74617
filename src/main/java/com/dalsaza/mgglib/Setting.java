/*
 * Stores one static orientation string, set by callers and read by ScanPaymentActivity.
 */
package com.dalsaza.mgglib;

public class Setting {
	
	static String orientation = null;
	
	public static String getEnviroment() {
		return orientation;
	}

	public static void setEnviroment(String screen_rotation) {
		orientation = screen_rotation;
	}
	
}
