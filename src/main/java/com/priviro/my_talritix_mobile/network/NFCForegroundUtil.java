package com.priviro.my_talritix_mobile.network;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;

import com.priviro.my_talritix_mobile.NfcDispatchInfo;

/**
 * Foreground dispatch of a tapped card (TECH_DISCOVERED) to the activity that is in front: a tap goes to that
 * same activity (single top) while it is resumed.
 */
public class NFCForegroundUtil {

	private final Activity activity;
	private final NfcAdapter nfc;
	private final PendingIntent intent;
	private final IntentFilter[] intentFiltersArray;

	public NFCForegroundUtil(Activity activity) {
		this.activity = activity;
		nfc = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
		intent = PendingIntent.getActivity(activity, 0,
				new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		intentFiltersArray = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED) };
	}

	public NfcAdapter getNfc() {
		return nfc;
	}

	public void enableForeground() {
		nfc.enableForegroundDispatch(activity, intent, intentFiltersArray, NfcDispatchInfo.techListsArray);
	}

	public void disableForeground() {
		nfc.disableForegroundDispatch(activity);
	}
}
