/*
 * Shows one stored NFC card's balance, expiry, auto-reload state, status and transaction history,
 * and refreshes them when the card is held to the phone. Values arrive first through the launching
 * intent and the local card database. A tag delivered to onNewIntent is stored in ConfigTag, and
 * onResume then starts CardDetailsTask, which reads the card through EzlNFCManager, writes the
 * result to the database and hands off to upDateNext. The buttons lead to top-up, sync, rename,
 * edit and auto-reload screens; the top-up path first asks the card library for an outstanding
 * amount through getOutstandingTask. The background tasks and the UI share this activity's fields
 * and one progress dialog, so each task dismisses any showing dialog before raising its own.
 */
package com.priviro.my_talritix_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NavUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talritix.nfc.CardDetails;
import com.talritix.nfc.ConfigObj;
import com.talritix.nfc.EzlNFCManager;
import com.talritix.nfc.NFCMException;
import com.talritix.nfc.Transaction;
import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.models.CardTransaction;
import com.priviro.my_talritix_mobile.models.SharedValue;
import com.priviro.my_talritix_mobile.network.NFCForegroundUtil;
import com.priviro.my_talritix_mobile.network.NetworkUtil;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CardDetailsActivity extends Activity {

	private TextView transDetailsxx;

	// For silent mode
	private boolean mPhoneIsSilent;
	private AudioManager mAudioManager;
	private MenuItem soundMenu;// end

	/**
	 * Progress dialog shared by all tasks: showToast4 creates it, and each task's completion or
	 * cancellation dismisses it and sets it back to null.
	 */
	ProgressDialog dialog;

	NFCForegroundUtil nfcForegroundUtil = null;
	private String canID = null;
	/**
	 * Card fields kept as text, taken from the intent, the database or the card; null means not
	 * yet known, and populateCardDetails then leaves the matching label untouched.
	 */
	private String ExpiryDate = null;
	private String PurseBal = null;
	/**
	 * Balance used in top-up messages and passed to AddCardActivity, while PurseBal keeps the
	 * value shown on screen and written to the database.
	 */
	private String PurseBal2;
	/**
	 * TransD holds the transaction history as ".Array-"-prefixed records with "||"-separated
	 * fields, as built in CardDetailsTask and parsed by populateCardDetails. outStandingAmount is
	 * either a whole-number string or a message text, so readers check isNumeric before converting
	 * it.
	 */
	private String TransD = null,cardNameOld = null,NRIC=null,outStandingAmount = null;
	private String ezReload;
	private TextView tvCardExpiry,tvCardBalance,tvEzreload,tvCanId,tvCardStatus,cardName,tvLastUpdate,editCardName ;
	private TextView activate_ATUline;
	
	private String cardStatus;
	NFCDateSource datasource ;
	private List<CardTransaction> cardTransactions;
	private ListView myList;
	private CardTransactionListAdapter adapter;
	
	private String OldCan;
	/**
	 * Set by CardDetailsTask in the background: cardcount is the number of stored rows for the
	 * card just read and cardcounttotal the number of all stored cards; onPostExecute and
	 * upDateNext branch on both.
	 */
	private int cardcount,cardcounttotal;
	private IsoDep isoDepTag;
	private String fromTap;
	private CardDetailsTask task  = null;
	private getOutstandingTask task2  = null;
	private listViewTask task3;
	/**
	 * Static, so every instance of this activity shares it; CardDetailsTask resets it before each
	 * log read.
	 */
	private static String transStrings = "";  
private EzlNFCManager manager,manager2;
	/**
	 * True only when outStandingAmount has been worked out for the card just read; it gates the
	 * top-up messages and the top-up button state.
	 */
	private boolean cardOutstandingUpdated=false;
	private CheckBox renameCheckBox;
	private Button remove_card,activate_ATU,topup_button,update_card;
	private boolean enableTopupButton=false,enableTopUp = false;
	/**
	 * Chooses the topUpPage extra sent to TapCardOnlineActivity: "No" while set, "Yes" otherwise;
	 * it is reset after each use.
	 */
	private boolean updateCardButton=false;
	/**
	 * Raw outstanding amount returned by the card library; -1 until the first query.
	 */
	private int lalalala=-1;
	CardDetailsActivity c = CardDetailsActivity.this;
	private String topUpMsg;
	private String lastUpdate;
	
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	boolean shouldExecuteOnResume ;
	private IntentFilter[] intentFilterArray;
	
	/**
	 * Runs the default back handling first, then starts the tap screen when this screen was opened
	 * from a tap (fromTap "Yes"), otherwise the home screen, and finishes.
	 */
	public void onBackPressed() 
	{
		super.onBackPressed();

		System.out.println("back");
		
		try{			

			// FLAG_ACTIVITY_CLEAR_TOP brings an existing tap screen forward and removes the
			// screens above it instead of stacking a new copy; showWelcome "No" is passed along.
			if(fromTap!=null&&fromTap.equals("Yes")){
				Intent i = new Intent(CardDetailsActivity.this,TapCardActivity.class);
				i.putExtra("showWelcome", "No");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}else{
				Intent i = new Intent(CardDetailsActivity.this,HomeActivity.class);
				
				startActivity(i);
				finish();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	public void goInfo(){
		Intent intentPass = new Intent(this, InformationActivity.class);
		startActivity(intentPass);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.not_home_actions, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Sets the sound menu icon from the last ringer state read by checkIfPhoneIsSilent.
	 */
	private void checkSound(){
		if(mPhoneIsSilent){
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
		} else {
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
		}
	}

	/**
	 * Flips the ringer between normal and silent and keeps mPhoneIsSilent and the icon in step
	 * with it.
	 */
	private void toggleSound(){

		if(mPhoneIsSilent){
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
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home or Up button: go back to the tap screen or to home

			try{
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				Intent i  = new Intent(CardDetailsActivity.this,TapCardActivity.class);
				// Same routing as onBackPressed: the tap screen when fromTap is "Yes", otherwise
				// home, both with FLAG_ACTIVITY_CLEAR_TOP.
				if(fromTap!=null&&fromTap.equals("Yes")){
					i = new Intent(CardDetailsActivity.this,TapCardActivity.class);
					i.putExtra("showWelcome", "No");
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				}else{
					i = new Intent(CardDetailsActivity.this,HomeActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				}
				startActivity(i);
				finish();
			}catch(Exception e){
				e.printStackTrace();
			}

			break;
		case R.id.action_qr:
			// go to qr
			Intent intent = new Intent(this, QrScannerActivity.class);
			startActivity(intent);
			break;
		case R.id.action_message:
			// show msg
			Intent intentMsg = new Intent(this, MessageListValueActivity.class);
			startActivity(intentMsg);
			break;	
		case R.id.action_information:
			goInfo();
			break;
		case R.id.action_setting:
			// go to setting
			Intent intent2 = new Intent(this, SettingActivity.class);
			startActivity(intent2);
			break;
		case R.id.action_home:
			Intent intent3 = new Intent(this, HomeActivity.class);
			startActivity(intent3);
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);

		}
		return true;
	}


	/**
	 * Only RINGER_MODE_SILENT counts as silent; vibrate mode is treated as not silent.
	 */
	private void checkIfPhoneIsSilent(){

		int ringermode = mAudioManager.getRingerMode();

		if(ringermode == AudioManager.RINGER_MODE_SILENT){
			mPhoneIsSilent = true;
		} else {
			mPhoneIsSilent = false;
		}
	}

	private void toggleUi(){
	}


	/**
	 * Each toast helper posts to the UI thread, so CardDetailsTask can call them from its
	 * background thread. Each one enlarges the text and padding of the toast's first child view,
	 * which relies on the default toast layout.
	 */
	public void showToastSpannableLong(final SpannableString sa) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(),sa, Toast.LENGTH_LONG);
				LinearLayout toastLayout = (LinearLayout) toast.getView();
				TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setPadding(20, 20, 20, 20);
				toastTV.setTextSize(16);
				toast.show();
			}
		});
	}

	public void showToastSpannableShort(final SpannableString sa) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(),sa, Toast.LENGTH_LONG);
				LinearLayout toastLayout = (LinearLayout) toast.getView();
				TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setPadding(20, 20, 20, 20);
				toastTV.setTextSize(16);
				toast.show();
			}
		});
	}


	public void showToastLong(final String msg) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG);
				LinearLayout toastLayout = (LinearLayout) toast.getView();
				TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setPadding(20, 20, 20, 20);
				toastTV.setTextSize(16);
				toast.show();
			}
		});

	}

	public void showToastShort(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT);
				LinearLayout toastLayout = (LinearLayout) toast.getView();
				TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setPadding(20, 20, 20, 20);
				toastTV.setTextSize(16);
				toast.show();
			}
		});
	}

	/**
	 * Shown from onResume when NFC is off; its only button opens the system settings.
	 */
	private void checkNFCMsg(){
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("NFC is not activated.")
		.setMessage("Please turn on NFC to use " + getResources().getString(R.string.app_name) +".")
		.setNegativeButton("Settings",new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Open the NFC settings, or the wireless settings on older devices
				if (android.os.Build.VERSION.SDK_INT >= 16) { 
					// ACTION_NFC_SETTINGS exists from API 16; older releases fall back to the
					// general wireless settings page.
					startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
				} else {
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}

			}
		}).show();
	}

	/**
	 * Builds a two-field login dialog for any id; Ok only toasts the trimmed text of the first
	 * field, and Cancel closes the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		//build inputText dialog
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		final EditText input = new EditText(this);
		final EditText input2 = new EditText(this);
		layout.addView(input);
		layout.addView(input2);

		alert.setView(layout); // Set the LinearLayout as the content view

		// icon
		alert.setIcon(R.drawable.icon);
		// title
		alert.setTitle("Login");

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				String value = input.getText().toString().trim();

				Toast.makeText(getApplicationContext(), value, Toast.LENGTH_SHORT).show();


			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
				dialog.cancel();
			}
		});

		return alert.create();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.card_details);
		// Clears any progress dialog left on this instance before the new screen is built.
		try{
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}
		}catch(Exception e){

		}

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		checkIfPhoneIsSilent();
		// force menu button based devices to use the overflow menu
		try {
			// Clears ViewConfiguration's hidden sHasPermanentMenuKey flag so the action bar shows
			// its overflow menu even on devices with a hardware menu key. If the field is absent
			// or not accessible, the exception is ignored and the default stays.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
		}

		shouldExecuteOnResume = false;
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		intentFilterArray = new IntentFilter[] { tech };

		// NFC foreground dispatch is switched on in onResume and off in onPause through this
		// helper.
		nfcForegroundUtil = new NFCForegroundUtil(this);

		//to get the extras along with the intent
		Intent intentPass = getIntent();
		
		// Launch extras seed the display; enableTopupButton is read through getExtras, so the
		// launching intent is expected to carry extras.
		outStandingAmount = intentPass.getStringExtra("outStandingAmount");
		canID = intentPass.getStringExtra("Can");
		ExpiryDate = intentPass.getStringExtra("ExpiryDate");
		PurseBal = intentPass.getStringExtra("PurseBal");

		TransD = intentPass.getStringExtra("TransD");
		fromTap = intentPass.getStringExtra("fromTap");
		cardNameOld = intentPass.getStringExtra("CardName");

		ezReload = intentPass.getStringExtra("ezReload");
		cardStatus = intentPass.getStringExtra("cardStatus");
		enableTopupButton = intentPass.getExtras().getBoolean("enableTopupButton");
		
		NRIC = intentPass.getStringExtra("NRIC"); 
		

		editCardName = (TextView) findViewById(R.id.editCardName);
		datasource = new NFCDateSource(CardDetailsActivity.this);
		datasource.open();
		// The stored transaction history for this card replaces the TransD extra, and the stored
		// name is used only when no name was passed in.
		TransD = datasource.getDBTrans(canID);
		try{
			if(cardNameOld == null){
				cardNameOld = datasource.getCardname(canID);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		datasource.close();

		cardName = (TextView) findViewById(R.id.cardName);
		cardName.setText(cardNameOld);
		
		tvCardStatus = (TextView) findViewById(R.id.tvCardStatus);
		tvEzreload = (TextView) findViewById(R.id.tvEzreload);
		tvCardExpiry = (TextView) findViewById(R.id.tvCardExpiry);
		tvCanId = (TextView) findViewById(R.id.tvCanId);
		tvCardBalance = (TextView) findViewById(R.id.tvCardBalance);
		
		activate_ATUline = (TextView) findViewById(R.id.activate_ATUline);
		activate_ATU = (Button) findViewById(R.id.activate_ATU);
		// Opens the auto-reload activation screen for this card; populateCardDetails shows the
		// button only when the auto-reload status is "Not Enabled".
		activate_ATU.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CardDetailsActivity.this, ActivateATU_Activity.class);
				intent.putExtra("Can", canID);
				startActivity(intent);

			}
		});

		topup_button = (Button) findViewById(R.id.top_up_card);

		// The checks run in order and the first match wins: an expired status; any status other
		// than "Enabled", including null; a balance of 500 or more; a card number prefix above
		// 1009; no network. Only when every check passes does getOutstandingTask start.
		topup_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String haha2 = null;

				try{
					// Strips the dollar sign so the balance can be tested as a number; a null
					// balance leaves haha2 null and skips the limit check.
					haha2 = PurseBal.replace("$", "");
				}catch(Exception ex){
					ex.printStackTrace();
				}

				if(cardStatus!=null&&cardStatus.equals("Expired")){
					showToastLong("This card is expired and cannot be used.");
				}else if(cardStatus!=null&&!cardStatus.equals("Enabled")){
					showToastLong("This card is disabled and cannot be used.");
				}else if(cardStatus==null){
					showToastLong("This card is disabled and cannot be used.");
				}else if(haha2!=null&&isNumeric(haha2)&&Double.valueOf(haha2)>=500){
					showToastLong("This card has exceeds the limit of $500.00.");
				}else{
					try{
					// The first four characters of the card number are read as an integer, so
					// "1008..." gives 1008 and passes; a non-numeric prefix throws
					// NumberFormatException, which is caught below.
					if(Integer.valueOf(""+canID.subSequence(0, 4))>1009){
						showToastShort("This is not an ez-link card as it is not issued by EZ-Link Pte Ltd.");

					}else{
					// Only the known not-connected status stops the flow; a null status does
					// nothing at all.
					if(NetworkUtil.getConnectivityStatusString(CardDetailsActivity.this)!=null){
						if(NetworkUtil.getConnectivityStatusString(CardDetailsActivity.this).equals(NetworkUtil.TYPE_NOT_CONNECTED_MSG)){
							showToastLong(NetworkUtil.getConnectivityStatusString(CardDetailsActivity.this));
							enableTopupButton = false;
						}else{
							startOutTask();

						}
					}
					}
					}catch(NumberFormatException e){
						showToastLong("Network unstable.");
					}
				}


			}
		});		

		renameCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		remove_card = (Button) findViewById(R.id.remove_card);
		datasource = new NFCDateSource(CardDetailsActivity.this);
		// This button sends the card to TapCardOnlineActivity for a sync, after the same status,
		// prefix and network checks as the top-up button.
		remove_card.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CardDetailsActivity.this,TapCardOnlineActivity.class);

				if(cardStatus!=null&&cardStatus.equals("Expired")){
					showToastLong("This card is expired and cannot be used.");
				}else if(cardStatus!=null&&!cardStatus.equals("Enabled")){
					showToastLong("This card is disabled and cannot be used.");

				}else if(cardStatus==null){
					showToastLong("This card is disabled and cannot be used.");

				}else{
					try{
					if(Integer.valueOf(""+canID.subSequence(0, 4))>1009){
						showToastShort("This is not an ez-link card as it is not issued by EZ-Link Pte Ltd.");

					}else{
					if(NetworkUtil.getConnectivityStatusString(CardDetailsActivity.this)!=null){
						if(NetworkUtil.getConnectivityStatusString(CardDetailsActivity.this).equals(NetworkUtil.TYPE_NOT_CONNECTED_MSG)){
							showToastLong(NetworkUtil.getConnectivityStatusString(CardDetailsActivity.this));
						}else{
							// Set just before the intent is built, so topUpPage is always "No" on
							// this path.
							updateCardButton = true;
							intent.putExtra("showWelcome", "No");
							intent.putExtra("topupCANID", canID);
							if(updateCardButton){
								intent.putExtra("topUpPage", "No");
							}else{
								intent.putExtra("topUpPage", "Yes");
							}
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
							updateCardButton = false;
							enableTopupButton = false;
						}
					}
					}
					}catch(NumberFormatException e){
						showToastLong("Network unstable.");
					}
				}
			}

		});

		// Treats ticking the box as a save action. A name equal to the current one is refused, an
		// empty name is refused, and a name already used by a stored card is refused with a
		// centred toast; otherwise the database row, cardNameOld and the label are updated and the
		// field is cleared.
		renameCheckBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(renameCheckBox.getWindowToken(), 0);

				boolean isChecked = renameCheckBox.isChecked();


				// This comparison runs before the checked test, so an unchanged name also unticks
				// the box.
				if(cardNameOld.equals(editCardName.getText().toString())){
					showToastShort("Same card name, not updated.");	
					renameCheckBox.setChecked(false);
				}else if(isChecked){

					if(editCardName.getText().toString().isEmpty()){
						showToastShort("Please enter a valid name for the card.");	

					}else{
						Log.i("editCardName.getText().toString()", "editCardName.getText().toString():"+editCardName.getText().toString());
						datasource.open();
						// Counts the stored cards already using the requested name; the rename is
						// saved only when this is zero.
						int cardcount = datasource.getCardsByCardNameCount(editCardName.getText().toString());
						datasource.close();
						Log.i("cardcount", "cardcount:"+cardcount);

						if(cardcount<=0){

							datasource.open();						
							datasource.updateCard(canID, editCardName.getText().toString());

							cardNameOld = editCardName.getText().toString();
							datasource.close();
							cardName.setText(cardNameOld);

							showToastShort("Card's name updated.");
							editCardName.setText("");
						}else{
							Toast toast = Toast.makeText(getApplicationContext(), "[" + editCardName.getText().toString()+"] already exist.", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							LinearLayout toastLayout = (LinearLayout) toast.getView();
							TextView toastTV = (TextView) toastLayout.getChildAt(0);
							toastTV.setPadding(20, 20, 20, 20);
							toastTV.setTextSize(16);
							toastTV.setTextColor(Color.parseColor("#33b5e5")); 
							toastTV.setBackgroundColor(Color.parseColor("#80000000"));
							toast.show();
						}

					}
					// The box is unticked after every checked attempt so it can be used again.
					renameCheckBox.setChecked(false);
				}
			}
		}); 

		update_card = (Button) findViewById(R.id.update_card);

		update_card.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(update_card.getWindowToken(), 0);


				Intent intent = new Intent(CardDetailsActivity.this,EditCardActivity.class);
				intent.putExtra("Can", canID);
				intent.putExtra("cardNameOld", cardNameOld);
				// Request code 1; the new name comes back in onActivityResult.
				startActivityForResult(intent, 1);

			}

		});


	}

	@Override
	protected void onPause() {
		super.onPause();

		// Drops the stored tag when the screen leaves the foreground, so onResume starts a read
		// only for a tag delivered afterwards through onNewIntent.
		try{
			if(isoDepTag!=null){
				isoDepTag = null;
				ConfigTag.removeIsoDepTag();
			}
		}catch(Exception e){

		}

		nfcForegroundUtil.disableForeground();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		invalidateOptionsMenu(); 

		findViewById(R.id.mainLayout).requestFocus();

		//check NFC
		if(!nfcForegroundUtil.getNfc().isEnabled()){
			checkNFCMsg();
		}else{
			try{
			// ConfigTag holds the tag saved by onNewIntent. Android pauses the activity, delivers
			// onNewIntent and then calls onResume, so a fresh tap ends up here and starts
			// CardDetailsTask.
			isoDepTag = ConfigTag.getIsoDepTag();

			if(isoDepTag!=null){
				startTask();
			}
			}catch(Exception e){

			}
		}

		// Foreground dispatch is switched on even when NFC is off, and the labels are redrawn from
		// the current fields on every resume.
		nfcForegroundUtil.enableForeground();

		populateCardDetails();
	}



	/**
	 * Scheduled on a Timer to cancel a task that runs too long; cancel(true) also interrupts the
	 * worker thread and leads to the task's onCancelled instead of onPostExecute.
	 */
	class TaskKiller extends TimerTask {
		private AsyncTask<?, ?, ?> mTask;
		public TaskKiller(AsyncTask<?, ?, ?> task) { this.mTask = task; }
		@Override public void run() { this.mTask.cancel(true); }
	}

	/**
	 * From Honeycomb on, plain execute runs tasks one at a time on a shared serial executor, so
	 * the thread pool executor lets tasks run in parallel; startTask and startOutTask make the
	 * same choice.
	 */
	private void startListViewTask(){
		task3 = new listViewTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){ 
			task3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
		}else{
			task3.execute(new String[] {});
		}
	}

	private void startTask(){
		task = new CardDetailsTask();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){ 
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
		}else{
			task.execute(new String[] {});
		}
	}

	private void startOutTask(){

		task2 = new getOutstandingTask();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){ 
			task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
		}else{
			task2.execute(new String[] {});
		}
	}

	/**
	 * A short 100 ms buzz confirms that a tag was picked up.
	 */
	private void vibratePhone(){
		//Vibrate the mobile phone

		Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(100);
	}



	/**
	 * Delivered while the activity is on top through its single-top pending intent; it only stores
	 * the tag, and the read itself starts from onResume.
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		vibratePhone();

		final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		
		// A tag rejected by this check gets a message and is not stored, so no read follows.
		if(!NfcDispatchInfo.isIsoDepTag(tag)){ 
					showToastLong("This is not an ez-link card as it is not issued by EZ-Link Pte Ltd.");

		}else{
			isoDepTag = IsoDep.get(tag);		
			ConfigTag.setIsoDepTag(isoDepTag,getApplicationContext());
		}
	}

	/**
	 * Shows the shared, non-cancelable spinner; it is created on the UI thread so background
	 * callers can use it too.
	 */
	public void showToast4(){

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = new ProgressDialog(CardDetailsActivity.this,ProgressDialog.THEME_HOLO_DARK);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				
				dialog.setMessage("Retrieving card status...");
				dialog.setTitle("Please wait");
				dialog.setCancelable(false);
				dialog.show();

			}
		});
	}

	String lastCanCardUsed = "";
	/**
	 * Returns the stored last-used text for the card. If the database access throws, it falls back
	 * to the current time in the same format updateCardDetailsDB writes, and to an empty string if
	 * even that fails.
	 */
	private String getLastUpdate(String canID){

		try{
			datasource = new NFCDateSource(CardDetailsActivity.this);
			datasource.open();
			lastCanCardUsed = datasource.getTALRITIXCardLastUsed(canID);
			datasource.close ();

			return lastCanCardUsed;			
		}catch(Exception e){
			try{ 
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, hh:mma", Locale.ENGLISH);
				lastUpdate = sdf.format(cal.getTime());
								
				return lastUpdate;
			}catch(Exception e2){
				
				return "";
			}
		}
	}

	/**
	 * Writes every current card field plus the current time to the card's row, then reloads the
	 * stored name into cardNameOld; failures are ignored so a read can still finish.
	 */
	private void updateCardDetailsDB(){
		try{
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, hh:mma", Locale.ENGLISH);
			lastUpdate = sdf.format(cal.getTime());
				
			datasource = new NFCDateSource(CardDetailsActivity.this);
			datasource.open ();
			datasource.updateCardAll(canID, PurseBal, ExpiryDate,lastUpdate,cardStatus,ezReload,TransD);

			cardNameOld = datasource.getCardname(canID);
			datasource.close ();
		}catch(Exception e2){
		}


	}

	private class listViewTask extends AsyncTask<String, String, Boolean> { 
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			try{
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
					dialog=null;
				}
				showToast4();
			}catch(Exception e){

			}
		}

		@Override        
		protected Boolean doInBackground(String... arg0) {
			populateCardDetails();

			return true;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
				dialog=null;
			}

			if(result){
				showToastLong("Connection timeout.");
			}else{
				showToastLong("Connection timeout.");
			}
		}
	}
	

	/**
	 * Asks the card library for the card's outstanding amount and, on success, routes the user. A
	 * positive amount goes to a sync screen, zero goes to the top-up screen (or to a message when
	 * updateCardButton is set), and a negative amount disables top-up.
	 */
	private class getOutstandingTask extends AsyncTask<String, String, Boolean> { 
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			try{
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
					dialog=null;
				}
				showToast4();
			}catch(Exception e){

			}
		}

		@Override        
		protected Boolean doInBackground(String... arg0) {
			// The environment value picks one of two configurations; anything other than "UAT",
			// including null, gets the second.
			ConfigObj obj;
			//if its UAT or Prod mode
			if(SharedValue.getEnviroment()!=null&&SharedValue.getEnviroment().equals("UAT")){
				obj = new ConfigObj(3,"GMT", true, false);
			}else{
				obj = new ConfigObj(3,"GMT", false, true);
			}

			// An init failure is ignored, and getInstance is still used afterwards.
			try {
				EzlNFCManager.getInstance().init(getApplicationContext(), obj, null);	
			} catch (NFCMException e1) {
			}

			manager2 = EzlNFCManager.getInstance();

			try{
				lalalala = manager2.getOutstandingAmt(canID);

				// Positive amounts are divided by 100 with integer division, so 1250 gives "12";
				// zero and negative values are kept as they are.
				if(lalalala>0){
					outStandingAmount = ""+lalalala/100;
				}else{
					outStandingAmount = ""+lalalala;
				}

			}catch(NFCMException e1){
				// Any library error returns false, which onPostExecute reports as a connection
				// timeout.
				return false;
			}	  
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
				dialog=null;
			}

			if(result){
				// doInBackground built this string from an integer, so it parses here.
				if(Integer.parseInt(outStandingAmount)>0){

					Intent intent = new Intent(CardDetailsActivity.this, TapCardOnlineActivity.class);
					
					intent.putExtra("showWelcome", "No");
					intent.putExtra("topupCANID", canID);
					if(updateCardButton){
						intent.putExtra("topUpPage", "No");
					}else{
						intent.putExtra("topUpPage", "Yes");
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					startActivity(intent);
					
					finish();

					showToastLong("Please tap and hold your card again to sync your card.");
					updateCardButton = false;
					enableTopupButton = false;
				}else if(Integer.parseInt(outStandingAmount)==0){
					// Zero outstanding allows top-up, and the card's current fields go to
					// TopupCardActivity.
					enableTopupButton = true;
					if(updateCardButton){
						showToastLong("No outstanding amount.");
					}else{
						Intent intent = new Intent(CardDetailsActivity.this, TopupCardActivity.class);


						intent.putExtra("Can", canID);
						intent.putExtra("NRIC", NRIC);
						intent.putExtra("CardName", cardNameOld);
						intent.putExtra("PurseBal", PurseBal);
						intent.putExtra("ExpiryDate", ExpiryDate);

						startActivity(intent);
					}

				}else{
					// A negative amount disables top-up and shows a message only when
					// updateCardButton is set.
					if(updateCardButton){
						showToastLong("Connection timeout.");
					}
					enableTopupButton = false;
				}
				updateCardButton = false;

			}else{
				showToastLong("Connection timeout.");
			}
		}
	}

	/**
	 * Runs one card read in the background: it raises the dialog, reads details and the log
	 * through EzlNFCManager, reconciles them with the stored row and saves the result. Its outcome
	 * lands in the activity's fields for onPostExecute and upDateNext.
	 */
	private class CardDetailsTask extends AsyncTask<String, String, Boolean> { 

		private boolean cardExpired;
		private long startTime,endTime;
		private String outStandingAmountx;
		private Timer timer;
		@Override
		protected void onPreExecute(){
			try{
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
					dialog=null;
				}
				showToast4();
			}catch(Exception e){

			}

		}

		@Override        
		protected Boolean doInBackground(String... arg0) {
			// A 16-second timer cancels this task through TaskKiller if the card exchange stalls;
			// every path that reaches onPostExecute stops the timer there.
			timer = new Timer(); // Instantiate Timer Object
			int TIMEOUT = 1000 * 16; // 16 seconds
			timer.schedule(new TaskKiller(CardDetailsTask.this), TIMEOUT); // timeout

			CardDetails cd = null,cd3 = null;
			// Cleared so that a value left from an earlier read or from the launch intent cannot
			// pass for this read's outstanding amount.
			outStandingAmount = null;
			enableTopupButton = false;

			Log.i("EZ-Tap.Home", "doInBackground");

			manager = EzlNFCManager.getInstance();

			try{
				cd = manager.cardDetails();
			}catch(NFCMException nfcEx){
				// Error code 6 does not stop the read: its translated text becomes the card status
				// and the flow goes on with whatever cd holds. Any other code forgets the tag,
				// toasts the translated error in white and fails the task.
				if(nfcEx.getErrorCode()!=6){
					if(isoDepTag!=null){
						isoDepTag = null;
						ConfigTag.removeIsoDepTag();
					}

					Spannable wordtoSpan = new SpannableString(""+ErrorcodeHandlerNFC.translateCode(nfcEx.getErrorCode()));        
					wordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ErrorcodeHandlerNFC.translateCode(nfcEx.getErrorCode()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        

					SpannableString sa = new SpannableString(wordtoSpan);
					showToastSpannableLong(sa);
					return false;
				}else{
					cardStatus = ErrorcodeHandlerNFC.translateCode(nfcEx.getErrorCode());
				}
			}


			// No details means nothing to show; the tag is dropped so the next read needs a fresh
			// tap.
			if(cd==null){
				if(isoDepTag!=null){
					isoDepTag = null;
					ConfigTag.removeIsoDepTag();
				}
				return false;
			}else{			

				DateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
				DateFormat parseFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
				SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
				s.format(new Date());

				canID = cd.getCan();
				ExpiryDate = cd.getExpiryDate();
				PurseBal = cd.getPurseBal();
				ezReload = cd.getAutoloadStatus();
				cardStatus = cd.getCardStatus();


				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
				Date d = null;
				// Expiry is checked again locally, and a status other than "Expired" is overridden
				// when the current time is after the expiry date. The date parses as midnight at
				// the start of that day, so the card counts as expired throughout its expiry day.
				// An unparsable date leaves d null and the card counts as valid; a null or
				// "Expired" status counts as expired.
				if(cardStatus!=null&&!cardStatus.equals("Expired")){
					try {
						d = sdf.parse(ExpiryDate);
					} catch (ParseException e) {}

					if(d!=null&&(new Date().after(d))){
						Log.i("tap", "expired");
						cardExpired = true;
						cardStatus = "Expired";
					}else{
						Log.i("tap", "!expired");
						cardExpired = false;
					}
				}else{
					cardExpired = true;
				}
				Log.i("tap", "expiryDate: "+ExpiryDate+" Date: "+new Date());

				String newCan = cd.getCan();

				// A card number prefix of 1111 is refused outright with a message.
				if(Integer.valueOf(""+newCan.subSequence(0, 4))==1111){
					showToastLong("This is not an ez-link card as it is not issued by EZ-Link Pte Ltd.");
					return false;
				}else if(newCan!=null&&canID!=null)
					newCan.equals(canID);

				

				Log.i("EZ-Tap.TapCard", "newCan:"+newCan);
				Log.i("EZ-Tap.TapCard", "Can:"+canID);
				Log.i("EZ-Tap.TapCard", "OldCan:"+OldCan);

				OldCan = canID;
				canID = newCan;


				datasource = new NFCDateSource(CardDetailsActivity.this);
				datasource.open();

				cardcount = 0;
				// A cardcount of 0 means the card is not stored yet, which upDateNext uses to
				// choose the add-card path.
				cardcount = datasource.getCardsByCANIDCcount(canID);

				cardcounttotal = 0;
				cardcounttotal = datasource.getCardCounts();

				datasource.close();
				// With ten or more stored cards and this card not among them, nothing more is read
				// or saved; onPostExecute then sends the user home with the limit message.
				Log.i("CardDetailsTask", "in CardDetailsTask "+cardcount); 
				//if not in database and >= 10 cards 
				if(cardcounttotal>=10&&cardcount==0){		  
					// Cannot add this card as maximum of 10 stored card
				}else{ //if less than 10 cards or update card

					// Only an active card gets an outstanding amount. A prefix up to 1009 sets
					// "0", so "1009..." passes, while "1010..." stores a message text instead and
					// leaves cardOutstandingUpdated false.
					if(!cardExpired&&cardStatus!=null&&!cardStatus.equals("Expired")&&!cardStatus.equals("Disabled")){
						
						Log.i("(cardStatus != null && !cardStatus.equals(Disabled))", "(cardStatus != null && !cardStatus.equals(Disabled))"+cardcount);

						if(Integer.valueOf(""+canID.subSequence(0, 4))<=1009){
							outStandingAmount ="0";
							cardOutstandingUpdated = true;
						}else{
							
							outStandingAmount = "This is not an ez-link card as it is not issued by EZ-Link Pte Ltd.";
							cardOutstandingUpdated = false;
						}
					}else{
						cardOutstandingUpdated = false;
					}

					if(outStandingAmount!=null&&isNumeric(outStandingAmount)&&cardOutstandingUpdated){

						try{
							// The card is read a second time; error code 6 again becomes the
							// status, and any other code drops the tag, toasts the error and fails
							// the task.
							cd3 = manager.cardDetails();

						}catch(NFCMException nfcEx){
							if(nfcEx.getErrorCode()!=6){
								if(isoDepTag!=null){
									isoDepTag = null;
									ConfigTag.removeIsoDepTag();
								}
								
								CardDetailsActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										Spannable wordtoSpan = new SpannableString(""+ErrorcodeHandlerNFC.translateCode(nfcEx.getErrorCode()));        
										wordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ErrorcodeHandlerNFC.translateCode(nfcEx.getErrorCode()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        

										SpannableString sa = new SpannableString(wordtoSpan);
										showToastSpannableLong(sa);
									}
								});
								return false;
							}else{
								cardStatus = ErrorcodeHandlerNFC.translateCode(nfcEx.getErrorCode());
							}
						}

						// Without a second read, the balance is rebuilt from the first: the dollar
						// sign is stripped, the outstanding amount added, and the sum formatted
						// with two decimals and a leading "$". Any exception leaves the fields as
						// the first read set them.
						if(cd3==null){ 
							try{
								PurseBal = cd.getPurseBal();
								PurseBal = PurseBal.replace("$", "");
								DecimalFormat df2 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
								// The balance keeps its cents. Example:
								// outstanding "0" and balance "12.75" give 0 + 12.75, which formats
								// as "$12.75".
								PurseBal2 = "$"+df2.format(Integer.valueOf(outStandingAmount)+Double.parseDouble(PurseBal));
								Log.i("PurseBal", "PurseBal "+PurseBal);
								ExpiryDate = cd.getExpiryDate();
								ezReload = cd.getAutoloadStatus();
								// The card's own status is used only when error code 6 or the
								// expiry check has not already set one.
								if(cardStatus==null){
									cardStatus = cd.getCardStatus();
								}

								Log.i("EZ-Tap.TapCard", "canID:"+canID);
								Log.i("EZ-Tap.TapCard", "expiryDate:"+ExpiryDate);
								Log.i("EZ-Tap.TapCard", "PurseBal22:"+PurseBal2);
								Log.i("EZ-Tap.TapCard", "ezReload:"+ezReload);
								Log.i("EZ-Tap.TapCard", "cardStatus:"+cardStatus);
							}catch(Exception e){
								
							}

						}else{
							// With a second read, its values replace the first, and its balance
							// text is kept exactly as the card library returns it.
							canID = cd3.getCan();
							ExpiryDate = cd3.getExpiryDate();
							PurseBal2 = cd3.getPurseBal();
							ezReload = cd3.getAutoloadStatus();
							if(cardStatus==null){
								cardStatus = cd3.getCardStatus();
							}

							Log.i("EZ-Tap.TapCard", "canID3:"+canID);
							Log.i("EZ-Tap.TapCard", "expiryDate3:"+ExpiryDate);
							Log.i("EZ-Tap.TapCard", "PurseBal32:"+PurseBal2);
							Log.i("EZ-Tap.TapCard", "ezReload3:"+ezReload);
							Log.i("EZ-Tap.TapCard", "cardStatus3:"+cardStatus);
						}

					}else{

						// Inactive cards and cards with a prefix above 1009 keep the first read's
						// values.
						ExpiryDate = cd.getExpiryDate();
						PurseBal2 = cd.getPurseBal();
						ezReload = cd.getAutoloadStatus();
						if(cardStatus==null){
							cardStatus = cd.getCardStatus();
						}

						Log.i("EZ-Tap.TapCard", "canID:"+canID);
						Log.i("EZ-Tap.TapCard", "expiryDate:"+ExpiryDate);
						Log.i("EZ-Tap.TapCard", "PurseBal:"+PurseBal2);
						Log.i("EZ-Tap.TapCard", "ezReload:"+ezReload);
						Log.i("EZ-Tap.TapCard", "cardStatus:"+cardStatus);

					}

					//store transaction in string
					CardDetails txnLog;
					// A failure to fetch the log drops the tag, toasts the translated error and
					// fails the whole task, so nothing from this read is saved.
					try {
						txnLog = manager.getTxnLog();
					} catch (NFCMException txnEx) {
						if(isoDepTag!=null){
							isoDepTag = null;
							ConfigTag.removeIsoDepTag();
						}
						
						CardDetailsActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								Spannable wordtoSpan = new SpannableString(""+ErrorcodeHandlerNFC.translateCode(txnEx.getErrorCode()));        
								wordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ErrorcodeHandlerNFC.translateCode(txnEx.getErrorCode()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        

								SpannableString sa = new SpannableString(wordtoSpan);
								showToastSpannableLong(sa);
								 
							}
						});
						
						return false;
					}
					Transaction[] txns = txnLog.getTxnLog();
					// Each transaction becomes one record: ".Array-" followed by date-time, type,
					// amount, user data and auto-reload amount joined by "||". Missing amounts
					// become "$0.00" and empty user data a single space, so every record has the
					// five fields populateCardDetails reads.
					transStrings = "";
					if(txns!=null){

						for (int i = 0; i < txns.length; i++) {
							Transaction txn2 = txns[i];
					
							transStrings+= ".Array-";
							transStrings+= txn2.getTxnDatetime().trim();
							
							transStrings+= "||";
							transStrings+=txn2.getTxnType().trim();

							txn2.getALAmt().contains("N.A");

							if(txn2.getTxnAmt()!=null&&!txn2.getTxnAmt().isEmpty()){
								transStrings+= "||";
								transStrings+= txn2.getTxnAmt().trim();
							}else{
								transStrings+= "||$0.00";
							}
							// Runs of whitespace in the user data collapse to single spaces before
							// trimming, so the text stays on one line.
							if(txn2.getUserData().replaceAll("\\s+", " ").trim()!=null&&!txn2.getUserData().replaceAll("\\s+", " ").trim().isEmpty()){
								transStrings+= "||";
								transStrings+= txn2.getUserData().replaceAll("\\s+", " ").trim();
							}else{
								transStrings+= "|| ";
							}

							if(txn2.getALAmt()!=null&&!txn2.getALAmt().isEmpty()){
								transStrings+= "||";
								transStrings+= txn2.getALAmt().trim();
							}else{
								transStrings+= "||$0.00";
							}
						}
					}
					else{
						// populateCardDetails looks for this exact text to skip building the list.
						transStrings="Transactions history not found.";
					}
					TransD = transStrings;
					
					// For a stored card with no outstanding amount, a rise in balance since the
					// last save is reported as an earlier top-up. Only whole dollars are compared:
					// "$15.50" now and "$10.20" stored give 15 - 10 = 5, so outStandingAmount
					// becomes "5"; no rise leaves it at "0".
					if(outStandingAmount!=null&&isNumeric(outStandingAmount)&&Integer.valueOf(outStandingAmount)==0&&cardcount>0){ 
						Log.i("outStandingAmount", "in "+outStandingAmount);

						try{
							// get the stored balance from the database and subtract it from the purse balance

							datasource = new NFCDateSource(CardDetailsActivity.this);
							
							datasource.open();
							
						
							String storedBalance = datasource.getCardBal(canID);
							
							datasource.close ();

							storedBalance = storedBalance.replace("$", "");

							String PurseBal3 = PurseBal2.replace("$", "");
							Log.i("PurseBal3","PurseBal3 "+ PurseBal3);
							Log.i("storedBalance","storedBalance "+ storedBalance);

							if(((int)Double.parseDouble(PurseBal3) - (int)Double.parseDouble(storedBalance))>0){
								outStandingAmount = ""+((int)Double.parseDouble(PurseBal3) - (int)Double.parseDouble(storedBalance));
								Log.i("outStandingAmount","outOutx "+ outStandingAmountx);
							}

							cardOutstandingUpdated = true;

						}catch(Exception e2){
							// Any failure here, such as a missing stored balance, marks the amount
							// as not worked out, so top-up stays disabled.
							cardOutstandingUpdated = false;
						}
					}

					Log.i("outStandingAmount","hardcode2 "+ outStandingAmountx);

					// Saves the freshly read fields before the top-up state is decided, so the
					// next comparison starts from this balance.
					updateCardDetailsDB();

					// Top-up is allowed only when a numeric, worked-out amount is zero or less; a
					// positive amount or a message text disables it.
					if(outStandingAmount!=null&&isNumeric(outStandingAmount)&&cardOutstandingUpdated){
						if(Integer.valueOf(outStandingAmount)>0){
							enableTopupButton = false;
						}else{
							enableTopupButton = true;
						}
					}else{
						enableTopupButton = false;
					}
					Log.i("enableTopupButton","hardcode2 enableTopupButton"+ enableTopupButton);
					timer.cancel(); 
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Stops the timeout so it cannot cancel a task that has already finished.
			if(timer!=null){
				timer.cancel();
			}


			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
				dialog=null;
			}

			if(result){
				// Same condition as the early stop in doInBackground; the limit message is shown
				// and this screen closes.
				if(cardcounttotal>=10&&cardcount==0){
					Intent intentPass = new Intent(CardDetailsActivity.this, HomeActivity.class); 
					startActivity(intentPass);							  
					showToastLong("You have reached the maximum number of cards that can be stored."); // Cannot add this card as maximum of 10 stored card
					finish();
				}else{
					if(cardOutstandingUpdated){
						if(outStandingAmount!=null){
							// A positive amount is the top-up found in doInBackground. Stored
							// cards show it now, while new cards carry it to AddCardActivity as
							// topUpMsg. The amount is then reset to "0" so it is reported only
							// once.
							if(isNumeric(outStandingAmount)&&Integer.valueOf(outStandingAmount)>0){
								if(cardcount>0){
									showToastLong("You have topped up $"+outStandingAmount+" previously.\nYour new card balance is $"+PurseBal2.replace("$", "")+".");
								}else{
									topUpMsg = "You have topped up $"+outStandingAmount+" previously.\nYour new card balance is $"+PurseBal2.replace("$", "")+".";
								}
								
								cardOutstandingUpdated = false;
								outStandingAmount = "0";
							}else if(isNumeric(outStandingAmount)&&Integer.valueOf(outStandingAmount)==0&&cardcount>0){
								showToastShort("Card details updated.");
							}
						}
					}else if(cardcount>0){
						showToastShort("Card details updated.");
					}

					// Runs after every successful read that the card limit did not block.
					upDateNext();
				}

			}

		}

		@Override
		protected void onProgressUpdate(String... values) {
		}

		@Override
		protected void onCancelled() {
			// Reached when TaskKiller cancels the task after 16 seconds; the timer and dialog are
			// cleaned up and the user is told the connection timed out.
			if(timer!=null){
				timer.cancel();
			}

			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
				dialog=null;
			}

			showToastLong("Connection timeout.");
		}
	}


	/**
	 * Picks the next step after a read. A card not yet stored goes to AddCardActivity with every
	 * field, the reconciled balance and the top-up message; a stored card is saved again and its
	 * labels redrawn.
	 */
	private void upDateNext(){

		try{
			if(cardcount==0){ 
				Log.i("add card", "going add card, card count 0");

				Intent intentPass = new Intent(CardDetailsActivity.this, AddCardActivity.class);

				intentPass.putExtra("Can", canID);
				intentPass.putExtra("cardName", cardNameOld);
				intentPass.putExtra("ExpiryDate", ExpiryDate);
				intentPass.putExtra("PurseBal", PurseBal2);
				intentPass.putExtra("fromTap", "Yes");
				intentPass.putExtra("outStandingAmount", outStandingAmount);

				intentPass.putExtra("ezReload", ezReload);
				intentPass.putExtra("cardStatus", cardStatus);
				intentPass.putExtra("TransD", TransD);

				Log.i("outStandingAmount", "outStandingAmount: "+outStandingAmount);

				intentPass.putExtra("NRIC", NRIC);
				intentPass.putExtra("enableTopUp", enableTopupButton);
				intentPass.putExtra("topUpMsg", topUpMsg);

				// This screen finishes before the add-card screen starts, so pressing back does
				// not return to it.
				finish();

				startActivity(intentPass);

			}else{

				updateCardDetailsDB();

				cardName = (TextView) findViewById(R.id.cardName);
				cardName.setText(cardNameOld);
				
				tvCardStatus = (TextView) findViewById(R.id.tvCardStatus);
				tvEzreload = (TextView) findViewById(R.id.tvEzreload);
				tvCardExpiry = (TextView) findViewById(R.id.tvCardExpiry);
				tvCanId = (TextView) findViewById(R.id.tvCanId);
				tvCardBalance = (TextView) findViewById(R.id.tvCardBalance);
				
				// The labels are filled here and again through populateCardDetails, which also
				// rebuilds the transaction list; the balance label gets an "S" in front of
				// PurseBal.
				tvCardBalance.setText("S"+PurseBal);
				tvCanId.setText(canID);
				tvCardExpiry.setText(ExpiryDate);
				tvEzreload.setText(ezReload);
				tvCardStatus.setText(cardStatus);				
				populateCardDetails();

			}

		}catch(Exception e){
			// Any failure forgets the tag and asks for the card to be tapped again.
			try{
				isoDepTag = null;
				ConfigTag.removeIsoDepTag();
			}catch(Exception e2){
				e2.printStackTrace();
			}

			showToastShort ("Please Tap and Hold your ez-link Card to the back of your phone");
		}
	}


	/** If the String is numeric*/
	public static boolean isNumeric(String str){
		// Accepts anything Double.parseDouble accepts. A null argument throws NullPointerException
		// instead of returning false, which is why callers test for null first.
		boolean isOK = false;
		try{ 
			Double.parseDouble(str); 

			isOK = true;

		}catch(NumberFormatException nfe){
		}
		return isOK;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
			// A cancelled edit may return no data; the NullPointerException is then caught and
			// printed. A returned name replaces cardNameOld and the label.
			cardNameOld = data.getStringExtra("CardName");

			if(cardNameOld!=null){
				CardDetailsActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						cardName = (TextView) findViewById(R.id.cardName);
						cardName.setText(cardNameOld);
					}
				});
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies each non-null field into its label, shows the auto-reload button only for "Not
	 * Enabled", and rebuilds the transaction list from TransD.
	 */
	private void populateCardDetails() {
		if(PurseBal!=null){
			tvCardBalance.setText("S"+PurseBal);
		}
		if(canID!=null){
			tvCanId.setText(canID);
		}		
		if(ExpiryDate!=null){
			tvCardExpiry.setText(ExpiryDate);
		}		
		if(ezReload!=null){
			tvEzreload.setText(ezReload);
			
			System.out.println("Reload"+ezReload);
			
			if(ezReload.equals("Not Enabled")){
				activate_ATU.setVisibility(View.VISIBLE);
				activate_ATUline.setVisibility(View.VISIBLE);
			}else{
				System.out.println("Not to show activate button");
				activate_ATU.setVisibility(View.GONE);
				activate_ATUline.setVisibility(View.GONE);				
			}
		}		
		if(cardStatus!=null){
			tvCardStatus.setText(cardStatus);
		}

		if(TransD!=null){
			cardTransactions = new ArrayList<CardTransaction>();
			// The test ignores case and matches the placeholder CardDetailsTask writes when the
			// card returns no log.
			if(!TransD.toLowerCase().contains("Transactions history not found".toLowerCase())){
				try{
 					// Splitting on the record prefix leaves an empty first piece, so rows start at
 					// index 1. Each row then splits on "||": ".Array-A||B||$1.00|| ||$0.00" gives
 					// A, B, $1.00, a space and $0.00 as date-time, type, amount, user data and
 					// auto-reload amount.
 					String[] rowsx = TransD.split(".Array-");

					final String s[][] = new String[rowsx.length][];
					int a2=0;
					for(String rows:rowsx) {
						s[a2++] = rows.split("\\|\\|"); 
					}

					for(int i=1;i<rowsx.length;i++){ 

						CardTransaction cardTransaction = new CardTransaction();

						// A row with fewer than five fields throws here, and the catch below
						// leaves the list as it was.
						cardTransaction.setTxnUserData(s[i][3].toString());

						cardTransaction.setTxnType(s[i][1].toString());



						cardTransaction.setTxnAmount(s[i][2].toString());
						cardTransaction.setTxnDateTime(s[i][0].toString());

						cardTransaction.setTxnAutoReloadAmount(s[i][4].toString());

						cardTransactions.add(cardTransaction);

					}

					myList = (ListView) findViewById(android.R.id.list);
					myList.setEmptyView(findViewById(android.R.id.empty));
					myList.setAdapter(null);
					adapter = new CardTransactionListAdapter(this,R.id.userDataTxn, cardTransactions){

						@Override
						public boolean isEnabled(int position) {
							// List items are not selectable
							return false;
						}

					};

					myList.setAdapter(adapter);

				}catch(Exception e){
					e.printStackTrace();
				}
			}

		}else{
			// When there is no history at all, the list is emptied and its empty view shown.
			ListView myList = (ListView) findViewById(android.R.id.list);
			myList.setEmptyView(findViewById(android.R.id.empty));
			myList.setAdapter(null);
		}
	}
}
