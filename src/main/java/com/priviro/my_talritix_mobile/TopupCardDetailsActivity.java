/*
 * Shows a top-up summary before payment. onCreate reads the amount, fee, card and payment-link
 * extras from the launching intent, formats the amount and fee to two decimals, adds them into
 * totalTopupAmount, and shows all three with a dollar prefix. The forward button opens a
 * recurring-payment screen when Recurring is "Yes" and waits for a result with request code 1;
 * otherwise it opens a verification screen. Either way it passes the total as TopupAmount and the
 * checkbox state as reCurrent. onActivityResult reloads the card and link fields from that result.
 * NFC foreground dispatch is turned on in onResume and off in onPause, so tag intents reach this
 * activity while it is in front.
 */
package com.priviro.my_talritix_mobile;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TopupCardDetailsActivity extends Activity {
	private AudioManager mAudioManager;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilterArray;
	private String[][] techListsArray;
	private ImageButton buttonForward;
	private ImageButton buttonBack;
	private CheckBox checkBox1;
	private boolean mPhoneIsSilent;
	private MenuItem soundMenu;
	/**
	 * Holds the default "No" until a forward click sets it from checkBox1 or a result from the
	 * recurring screen replaces it.
	 */
	private String reCurrent = "No";
	private String InitialPaymentLinks;
	private String RecurrentPaymentLink;
	private String Recurring = "No";
	private String cardName;
	private String Can;
	private String PurseBal;
	private String NRIC;
	private String TopupAmount;
	private String userField1;
	private TextView would_edit;

	private TextView topupAmountTV, convenienceFeeTV, totalAmountTV;
	private String ConvenientFee;

	private loadDetails task = null;
	private String money;
	/**
	 * US symbols always give a '.' decimal separator, so the formatted strings parse back with
	 * Double.valueOf whatever the device locale; for example 10 becomes "10.00".
	 */
	DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	/**
	 * Amount plus fee at two decimals; this, not the bare amount, is what the next screen receives
	 * as TopupAmount.
	 */
	private String totalTopupAmount="0";
	public void goInfo()
	{
		Intent intentPass= new Intent(this, InformationActivity.class);
		startActivity(intentPass);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.not_home_actions, menu);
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
	 * Flips the ringer between normal and silent and keeps mPhoneIsSilent and the menu icon in
	 * step with the new mode.
	 */
	private void toggleSound() {
		if (mPhoneIsSilent) {
			mAudioManager.setRingerMode(
					AudioManager.RINGER_MODE_NORMAL);
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
			mPhoneIsSilent = false;
		} else {
			mAudioManager.setRingerMode(
					AudioManager.RINGER_MODE_SILENT);
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
			mPhoneIsSilent = true;
		}
		toggleUi();
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_qr: 
			{
				Intent intent = new Intent(this,QrScannerActivity.class);
				startActivity(intent);
			}
			return true;
		case R.id.action_message:
			{
				Intent intent = new Intent(this,MessageListValueActivity.class);
				startActivity(intent);
			}
			return true;
		case R.id.action_information:
			goInfo();
			return true;
		case R.id.action_setting:
			{
				Intent intent = new Intent(this,SettingActivity.class);
				startActivity(intent);
			}
			return true;
		case R.id.action_home:
			{
				Intent intent = new Intent(TopupCardDetailsActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	private void checkIfPhoneIsSilent() {
		// Only RINGER_MODE_SILENT counts as silent; vibrate mode leaves mPhoneIsSilent false.
		int ringermode = mAudioManager.getRingerMode();
		if(ringermode == AudioManager.RINGER_MODE_SILENT){
			mPhoneIsSilent = true;
		}
		else{
			mPhoneIsSilent = false;
		}
	}

	private void toggleUi() {
	}
	@Override 
	protected void onPause() { 
		super.onPause(); 
		// Must mirror enableForegroundDispatch in onResume. nfcAdapter is null on devices without
		// NFC, and both calls are then skipped.
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this); 
		}
	} 
	@Override
	protected void onResume() { 
		super.onResume(); 
		// Makes the menu rebuild on every resume, so onCreateOptionsMenu inflates it again.
		invalidateOptionsMenu();
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilterArray, techListsArray);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 matches startActivityForResult in the forward handler, which is used only on the
		// recurring path.
		if (requestCode == 1) {

			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				reCurrent = data.getStringExtra("reCurrent");
				Recurring = data.getStringExtra("Recurring");
				cardName = data.getStringExtra("cardName");
				Can = data.getStringExtra("Can");
				PurseBal = data.getStringExtra("PurseBal");
				NRIC = data.getStringExtra("NRIC");
				userField1 = data.getStringExtra("userField1");
				// Visibility is set again here because Recurring may change in the result. The
				// amount, fee and total are not reloaded and keep their onCreate values.
				checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
				would_edit = (TextView) findViewById(R.id.would_edit);
				if(Recurring.equals("Yes"))
				{
					RecurrentPaymentLink = data.getStringExtra("RecurrentPaymentLink");
					checkBox1.setVisibility(View.INVISIBLE);
					would_edit.setVisibility(View.INVISIBLE);

				}else
				{
					InitialPaymentLinks = data.getStringExtra("InitialPaymentLinks");
					checkBox1.setVisibility(View.VISIBLE);
					would_edit.setVisibility(View.VISIBLE);
				}

			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topup_card_details);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		checkIfPhoneIsSilent();


		// Force the overflow menu even on devices with a hardware menu key
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// If the private field is missing, getDeclaredField throws instead of returning null,
			// and the empty catch leaves the default menu behaviour in place.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) 
			{
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
		}
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// SINGLE_TOP makes a tag intent reuse this running instance instead of stacking a new copy
		// on top.
		pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// Only tech-discovered tags are dispatched, and only those that match one of the tech
		// lists from NfcDispatchInfo.
		intentFilterArray = new IntentFilter[] {new IntentFilter( 
				NfcAdapter.ACTION_TECH_DISCOVERED), }; 

		techListsArray = NfcDispatchInfo.techListsArray;
		Intent intentPass= getIntent();
		InitialPaymentLinks = intentPass.getStringExtra("InitialPaymentLinks");
		RecurrentPaymentLink = intentPass.getStringExtra("RecurrentPaymentLink");
		Recurring = intentPass.getStringExtra("Recurring");
		TopupAmount = intentPass.getStringExtra("TopupAmount");
		// Double.valueOf throws on a null or non-numeric extra, which ends onCreate; a valid "10"
		// becomes "10.00".
		TopupAmount = df.format(Double.valueOf(TopupAmount));
		cardName = intentPass.getStringExtra("cardName");
		userField1 = intentPass.getStringExtra("userField1");
		Can = intentPass.getStringExtra("Can");
		PurseBal = intentPass.getStringExtra("PurseBal");
		NRIC = intentPass.getStringExtra("NRIC");
		ConvenientFee = intentPass.getStringExtra("ConvenientFee");
		ConvenientFee = df.format(Double.valueOf(ConvenientFee));
		// Both parts are parsed again from their formatted strings; "10.00" plus "0.50" gives
		// 10.5, stored as "10.50".
		totalTopupAmount = df.format(Double.valueOf(TopupAmount)+Double.valueOf(ConvenientFee));
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		would_edit = (TextView) findViewById(R.id.would_edit);
		buttonForward = (ImageButton) findViewById(R.id.buttonForward);
		buttonForward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent;
				// Exact, case-sensitive match on "Yes"; any other value takes the verification
				// path.
				if (Recurring.equals("Yes")) {
					intent = new Intent(TopupCardDetailsActivity.this, TopupCardPaymentDetailsRCActivity.class);
				} else {
					intent = new Intent(TopupCardDetailsActivity.this, TopupCardVerificationActivity.class);
				}
				intent.putExtra("RecurrentPaymentLink",RecurrentPaymentLink);
				intent.putExtra("cardName",cardName);
				intent.putExtra("Recurring",Recurring);

				intent.putExtra("TopupAmount",totalTopupAmount);
				intent.putExtra("PurseBal",PurseBal);
				intent.putExtra("Can",Can);
				intent.putExtra("NRIC",NRIC);
				intent.putExtra("userField1",userField1);
				// Read on every click, even on the recurring path where the checkbox is hidden, so
				// any earlier checked state still sets reCurrent.
				if(checkBox1.isChecked())
				{
					reCurrent="Yes";

				}else
				{
					reCurrent="No";
				}
				intent.putExtra("InitialPaymentLinks",InitialPaymentLinks);
				intent.putExtra("reCurrent",reCurrent);
				// Only the recurring screen sends back updated card and link data, so it alone is
				// started for a result.
				if (Recurring.equals("Yes")) {
					startActivityForResult(intent, 1);
				} else {
					startActivity(intent);
				}
			}
		});
		buttonForward.setEnabled(true);
		buttonBack = (ImageButton) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TopupCardDetailsActivity.this.finish();
			}
		});
		buttonBack.setEnabled(true);

		// The checkbox and its label appear only for non-recurring top-ups.
		if(Recurring.equals("Yes"))
		{
			checkBox1.setVisibility(View.INVISIBLE);
			would_edit.setVisibility(View.INVISIBLE);
		}else
		{
			checkBox1.setVisibility(View.VISIBLE);
			would_edit.setVisibility(View.VISIBLE);
		}



		topupAmountTV = (TextView) findViewById(R.id.topupAmountTV);
		convenienceFeeTV = (TextView) findViewById(R.id.convenienceFeeTV);
		totalAmountTV = (TextView) findViewById(R.id.totalAmountTV);

		money=PurseBal;
		// Strips the dollar sign so the balance can be parsed; "$12.30" becomes "12.30".
		money=money.replace("$", "");



		topupAmountTV.setText("$"+TopupAmount);
		convenienceFeeTV.setText("$"+ConvenientFee);
		totalAmountTV.setText("$"+totalTopupAmount);

	}
	/**
	 * Checks whether the purse balance plus the top-up amount stays within 500. The fee is left
	 * out, because TopupAmount is used rather than the total.
	 */
	private class loadDetails extends AsyncTask<String, String, Boolean>{
		private static final String SET_TEXT = "set text";


		@Override
		protected void onPreExecute(){
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(String... params) {


			// Sends the SET_TEXT key with an empty value; onProgressUpdate ignores it.
			publishProgress(SET_TEXT, "");



			try {
				// For example, a balance of 480 plus 25.00 gives 505, which is over 500, so the
				// result is false; exactly 500 still passes.
				if(Double.valueOf(money)+Double.valueOf(TopupAmount) > 500)
				{
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}
		@Override
		protected void onProgressUpdate(String... values) {
		}
		@Override
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
		}
	}
}
