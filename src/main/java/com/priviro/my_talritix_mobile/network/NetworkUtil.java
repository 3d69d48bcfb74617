/*
 * Reduces the active network to one of three messages: not connected, Wi-Fi, or mobile data.
 */
package com.priviro.my_talritix_mobile.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's data connection, as a message the screens compare and show.
 */
public class NetworkUtil {

	private static final String TYPE_WIFI_MSG = "Wifi enabled";
	private static final String TYPE_MOBILE_MSG = "Mobile data enabled";
	/**
	 * Public so callers can compare the returned string against it to detect that there is no
	 * connection.
	 */
	public static final String TYPE_NOT_CONNECTED_MSG = "No network connection. Please check your Wi-Fi or mobile data and try again.";

	public static String getConnectivityStatusString(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
		if (activeNetwork == null || !activeNetwork.isConnected()) {
			return TYPE_NOT_CONNECTED_MSG;
		}
		// Any connected type other than Wi-Fi, Ethernet included, reports the mobile message.
		return activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI_MSG : TYPE_MOBILE_MSG;
	}
}
