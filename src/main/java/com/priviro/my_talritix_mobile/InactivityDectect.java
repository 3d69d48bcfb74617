package com.priviro.my_talritix_mobile;

import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The base of the payment and auto top-up screens: an ActionBarSherlock activity that can show a long message.
 */
public class InactivityDectect extends SherlockFragmentActivity {

	public void showToastLong(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
}
