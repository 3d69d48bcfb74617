/*
 * Stand-in for Google Play services' availability check (Google's push service can't be had here): the stand-in
 * GoogleCloudMessaging below is always there.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return context == null ? ConnectionResult.SERVICE_MISSING : ConnectionResult.SUCCESS;
	}
}
