/*
 * Loads the full FAQ web page into a WebView with JavaScript enabled, and covers the start with a
 * non-cancellable spinner dialog that a timer closes after 600 ms. The other members follow the
 * same pattern as the section-based FAQ screen: onCreate sets the ringer flag, the action bar and
 * the NFC dispatch objects; onResume and onPause turn NFC foreground dispatch on and off; and the
 * options menu, here without the home entry, opens other screens.
 */
package com.priviro.my_talritix_mobile;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class FaqInAppActivity extends Activity {

	private WebView webView;
	
	private boolean mPhoneIsSilent;
	private AudioManager mAudioManager;
	private MenuItem soundMenu;

	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilterArray;
	private String[][] techListsArray;
	
	public void goInfo(){
		Intent intentPass = new Intent(this, InformationActivity.class);
		startActivity(intentPass);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.not_home_actions, menu);
		// The message entry stays visible on this screen, while the home entry is hidden.
		menu.findItem(R.id.action_home).setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}

	private void checkSound() {

		if (mPhoneIsSilent) {
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
		} else {
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
		}

	}

	/**
	 * Switches between normal and silent modes and keeps the icon and flag matched; vibrate counts
	 * as not silent, so from vibrate the first call goes to silent.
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
		// Handled ids return true; other ids, including the up button, use the default handling's
		// result.
		boolean retValue = true;
		switch (item.getItemId()) {
		case R.id.action_qr:

			Intent intent = new Intent(this, QrScannerActivity.class);
			startActivity(intent);
			break;
		case R.id.action_message:

			intent = new Intent(this, MessageListValueActivity.class);
			startActivity(intent);
			break;
		case R.id.action_information:
			goInfo();
			break;
		case R.id.action_setting:
			intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.action_home:
			intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}
	
	/**
	 * Only RINGER_MODE_SILENT sets the flag, so normal and vibrate both leave it false.
	 */
	private void checkIfPhoneIsSilent(){
		int ringermode = mAudioManager.getRingerMode();
        if(ringermode == AudioManager.RINGER_MODE_SILENT){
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
		setContentView(R.layout.faqinapp);

		// Non-cancellable, so back cannot close it before the timer does.
		final ProgressDialog dialog = new ProgressDialog(FaqInAppActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();

        // To dismiss the dialog
        long delayInMillis = 600;
        // The dialog is dismissed on a timer only, 600 ms after it is shown, without waiting for
        // the page to finish loading. The timer is cancelled after its single run, which ends its
        // thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                timer.cancel();
            }
        }, delayInMillis);
		
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		checkIfPhoneIsSilent();
		
		//Remove Overflow Menu System
		try {
		    ViewConfiguration config = ViewConfiguration.get(this);
		    // Clearing the permanent-menu-key flag makes the action bar show overflow items; if
		    // the reflection fails, the default behaviour stays.
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    if(menuKeyField != null) {
		        menuKeyField.setAccessible(true);
		        menuKeyField.setBoolean(config, false);
		    }
		} 
		catch (Exception ex) {
		    // Ignore
		}
		
		//Enable Action Bar back button (up button)
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
	    // SINGLE_TOP sends tag intents to the instance that is already showing rather than
	    // starting a new one.
	    pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	    IntentFilter techDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		intentFilterArray = new IntentFilter[]{techDetected};
		techListsArray = NfcDispatchInfo.techListsArray;	
		
		
        // JavaScript is enabled before loadUrl, so the page's scripts run on the first load.
        webView = (WebView) findViewById(R.id.webViewInApp);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://home.cardissuer.example/mobile-app-faqs");

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must be disabled when leaving the foreground, paired with onResume; adapter is null
		// without NFC.
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					intentFilterArray, techListsArray);
		}
	}

	
}
