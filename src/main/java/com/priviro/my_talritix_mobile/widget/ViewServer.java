package com.priviro.my_talritix_mobile.widget;

import android.app.Activity;
import android.content.Context;

/**
 * The view-hierarchy debugging helper's interface as HomeActivity calls it. Nothing here starts its server, so it
 * keeps only which window has the focus.
 */
public class ViewServer {

	private static ViewServer server;
	private Activity focusedWindow;

	public static synchronized ViewServer get(Context context) {
		if (server == null) {
			server = new ViewServer();
		}
		return server;
	}

	public void setFocusedWindow(Activity activity) {
		focusedWindow = activity;
	}

	public void removeWindow(Activity activity) {
		if (focusedWindow == activity) {
			focusedWindow = null;
		}
	}
}
