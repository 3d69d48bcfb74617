/*
 * Stand-in for the SE manager SDK's SEUtility (a device service): there is one server here, so the type is kept.
 */
package com.skp.smarttouch.sem.telco;

import android.content.Context;

public class SEUtility {
	public static void setServerType(Context context, boolean commercial) {
	}
}
