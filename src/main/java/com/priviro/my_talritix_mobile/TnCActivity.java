/*
 * Shows the terms and conditions as formatted HTML text, with a return button that closes the
 * screen and action bar items that open other screens. On creation it also records the ringer mode
 * and builds the NFC dispatch objects: a pending intent back to this class, a tech-discovered
 * filter and the shared tech lists. These are enabled in onResume and disabled in onPause, each
 * time guarded by a null adapter check, so tags discovered while the screen is in front come back
 * to this activity.
 */
package com.priviro.my_talritix_mobile;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;

public class TnCActivity extends Activity {
	private AudioManager mAudioManager;
	private boolean mPhoneIsSilent;
	private TextView transDetailsxx;
	/**
	 * Null when the device has no NFC adapter, which makes the dispatch calls in onResume and
	 * onPause no-ops.
	 */
	private NfcAdapter nfcAdapter;
	/**
	 * Built once in onCreate and reused on every onResume, together with the filter and tech
	 * arrays below.
	 */
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilterArray;
	private String[][] techListsArray;
	/**
	 * Used by checkSound and toggleSound for the volume icon; it must be set before either runs.
	 */
	private MenuItem soundMenu;

	public void goInfo() {
		Intent qrintent = new Intent(this, InformationActivity.class);
		startActivity(qrintent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.not_home_actions, menu);
		// Unlike the settings screen, this screen keeps the settings action visible.
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Sets the volume icon from mPhoneIsSilent: muted when silent, on otherwise.
	 */
	private void checkSound() {
		if (mPhoneIsSilent) {
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
		} else {
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
		}
	}

	/**
	 * Flips the ringer between normal and silent, keeping mPhoneIsSilent and the icon in step,
	 * then calls toggleUi.
	 */
	private void toggleSound() {
		if (mPhoneIsSilent) {
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
			mPhoneIsSilent = false;
		} else {
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
			mPhoneIsSilent = true;
		}
		toggleUi();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// Home finishes this screen after starting HomeActivity; the other actions leave it on the
		// back stack.
		switch (item.getItemId()) {
		case R.id.action_qr:
			Intent qrintent = new Intent(this, QrScannerActivity.class);
			startActivity(qrintent);
			break;
		case R.id.action_home:
			Intent tintent = new Intent(this, HomeActivity.class);
			startActivity(tintent);
			finish();
			break;
		case R.id.action_information:
			goInfo();
			break;
		case R.id.action_setting:
			Intent pintent = new Intent(this, SettingActivity.class);
			startActivity(pintent);
			break;
		case R.id.action_message:
			Intent mintent = new Intent(this, MessageListValueActivity.class);
			startActivity(mintent);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * Only RINGER_MODE_SILENT counts as silent, so vibrate mode leaves mPhoneIsSilent false.
	 */
	private void checkIfPhoneIsSilent() {
		int ringermode = mAudioManager.getRingerMode();
		if (ringermode == AudioManager.RINGER_MODE_SILENT) {
			mPhoneIsSilent = true;
		} else {
			mPhoneIsSilent = false;
		}
	}

	private void toggleUi() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tnc);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// mPhoneIsSilent reflects the ringer at creation only; nothing shown here refreshes it on
		// resume.
		checkIfPhoneIsSilent();

		// Force the overflow menu even on devices with a hardware menu key
		try {
			// Setting the private sHasPermanentMenuKey flag to false on this ViewConfiguration
			// makes the framework report no hardware menu key; any failure to reach the field is
			// swallowed, and the default menu behaviour stays.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e1) {

		}
		transDetailsxx = (TextView) findViewById(R.id.transDetailsxx);
		// Html.fromHtml turns each <b> into a bold span and each <br /> into a line break, and
		// decodes &#34; to a double quote and &#38; to an ampersand.
		transDetailsxx
				.setText(Html
						.fromHtml("<b>My FareWave Mobile Terms and Conditions of Use</b>"
								+ "<br /><br />1.\tBefore you may proceed to use the services of My FareWave Mobile, you must read and accept all of the terms and conditions relating to the use of My FareWave Mobile and the particular terms applicable to the services. "
								+ "<br /><br />2.\tThis mobile application is provided by FareWave on an &#34;AS-IN&#34; and &#34;AS AVAILABLE&#34; basis. FareWave makes no representations or warranties of any kind, express or implied, as to the operation of this mobile application or the information, content, materials, products or services included on this mobile application. FareWave does not warrant that the information on your card obtained using the My FareWave Mobile services are up-to-date or accurate, and you use the services at your own risk. You expressly agree that your use of this mobile application is at your sole risk and that FareWave shall not be liable for any injury, loss or damage incurred by use of or reliance on the services and information provided in this mobile application. FareWave is not liable for any loss of money, goodwill, reputation, or any direct, indirect, incidental, special or consequential damages arising out of your use of our services. "
								+ "<br /><br />3.\tFareWave shall endeavour to make available the My FareWave Mobile service but does not warrant that the My FareWave Mobile service is available at any or at all times. FareWave disclaims any loss or inconvenience to you resulting from the unavailability of the My FareWave Mobile service. "
								+ "<br /><br />4.\tYou shall also be solely responsible for the set-up, configuration or compatibility of your mobile phone for access to the mobile application and you shall provide at your own expense all facilities or resources necessary for such proper access. Without prejudice to the foregoing, you shall not create any circumstances whereby other users are affected in their access to, and use of, the mobile application. "
								+ "<br /><br />5.\tAll contents of the mobile application including, but not limited to the text, graphics, links and sounds are the copyright of FareWave or its licensors. Save as may be expressly permitted, you may not otherwise copy, download, distribute, display, perform, adapt, modify, publish, create derivative works from, decompile, reverse engineer or otherwise deal with in any way all or any of the contents of the mobile application without the prior written consent of FareWave. "
								+ "<br /><br />6.\tFareWave reserves the right in its discretion to modify without prior warning or notice these My FareWave Mobile Terms &#38; Conditions of Use and any information or material contained on the mobile application, including, without prejudice to the generality of the above, revisions, amendments, withdrawals and discontinuations of any services or information at any time and at the sole discretion of FareWave. You agree that your continued use of the mobile application after such modification shall constitute an affirmative acknowledgement by you of the modifications and agreement by you to abide and be bound by such modifications. "
								+ "<br /><br />7.\tYou are responsible for ensuring that you have the latest version of My FareWave Mobile installed on your phone at all times. You should only download My FareWave Mobile application from Google Play store<br /><br />8.\tYou consent to FareWave collecting, using and/or disclosing your personal data for the purposes of providing services to you via the My FareWave Mobile and such other purposes ancillary or related to your relationship with FareWave."
								+ "<br /><br /><b>My FareWave Mobile Top-Up Service</b>"
								+ "<br /><br />9.\tA convenience fee of $0.30 (including GST) for My FareWave Mobile Top-Up Service will be imposed for each top-up transaction that has been authorized. FareWave reserves the right from time to time to revise the convenience fees applicable."
								+ "<br /><br />10.\tYou should only use valid Singapore issued credit/debit cards belonging to you. The invalid, illegal or unauthorized use of credit/debit cards or use of fraudulent credit/debit cards may result in the denial of service by FareWave or the incident being reported to the police or relevant authorities. Any invalid, illegal or unauthorized use of credit/debit cards or use of fraudulent credit/debit cards may result in your farewave card being disabled from use. "
								+ "<br /><br />11. \tYou should complete the Top-Up process by presenting your farewave card for synchronization with the FareWave NFC card reader within My FareWave Mobile immediately upon authorization of the amount for the Top-Up. In the event that you do not present your farewave card for My FareWave Mobile Top-Up synchronization, FareWave will hold the authorized top-up amount to await your presentment of the farewave card for synchronization for a period of 3 months. After expiry of the 3 months period, FareWave will reverse the authorized top-up amount to your credit/debit card account, after deducting the applicable Convenience Fee."));

		/* To have the back button on the actionbar */
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Returns null on devices without NFC; the lifecycle methods check for this before using
		// it.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// FLAG_ACTIVITY_SINGLE_TOP delivers the dispatched tag intent to the instance already on
		// top instead of creating another copy of this screen; the request code and flags are 0.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
				0);

		// Only ACTION_TECH_DISCOVERED is filtered, so a tag is dispatched here when its
		// technologies match one of the entries in techListsArray.
		IntentFilter nfcIntentFilter = new IntentFilter(
				NfcAdapter.ACTION_TECH_DISCOVERED);

		intentFilterArray = new IntentFilter[] { nfcIntentFilter };

		techListsArray = NfcDispatchInfo.techListsArray;

		// finish returns to whichever screen opened this one.
		Button return_info = (Button) findViewById(R.id.return_info);
		return_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

    @Override
    protected void onPause() {
     // Foreground dispatch must be turned off before the activity leaves the foreground; onResume
     // turns it on again each time.
     super.onPause();
     if (nfcAdapter != null) {
      nfcAdapter.disableForegroundDispatch(this);
     }
 
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            // Active only while resumed; during that time, matching tags go to this activity ahead
            // of other apps' intent filters.
            nfcAdapter.enableForegroundDispatch(this,pendingIntent,intentFilterArray,techListsArray);
        }
    }

}
