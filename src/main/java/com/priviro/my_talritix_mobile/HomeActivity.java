/*
 * Lists the cards stored in the local database and reads a tapped contactless card over NFC, then
 * opens the next screen for it. onCreate and onResume rebuild the list through setUpView, which
 * sends the user to registration when no account name is stored. onNewIntent saves a tapped IsoDep
 * tag in ConfigTag, and the following onResume starts scanCardTask when a tag is held. The task
 * reads card details and the transaction log off the UI thread and writes shared fields such as
 * canID, PurseBal2, outStandingAmount and transStrings. It updates the database, and onPostExecute
 * shows a toast and calls upDateNext, which opens AddCardActivity or CardDetailsActivity.
 */
package com.priviro.my_talritix_mobile;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.provider.Settings;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talritix.nfc.CardDetails;
import com.talritix.nfc.EzlNFCManager;
import com.talritix.nfc.NFCMException;
import com.talritix.nfc.Transaction;
import com.talritix.security.EZLEncryption;
import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.models.Card;
import com.priviro.my_talritix_mobile.network.NFCForegroundUtil;
import com.priviro.my_talritix_mobile.network.NetworkUtil;
import com.priviro.my_talritix_mobile.widget.GIFView;
import com.priviro.my_talritix_mobile.widget.ViewServer;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends Activity {
	/**
	 * Checks whether NFC is on and switches foreground dispatch on in onResume and off in onPause.
	 */
	NFCForegroundUtil nfcForegroundUtil = null;
	private List<Card> cards;
	private CardListAdapter adapter;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilterArray;
	private IsoDep isoDepTag;
	/**
	 * Static, so it outlives the activity; doInBackground assigns it and checkOutstanding reads
	 * it, so checkOutstanding needs a scan to have run first.
	 */
	private static EzlNFCManager manager;
	private Button add_card_button;
	private String canID;
	private String expiryDate;
	private String PurseBal;
	private String ezReload;
	private String cardStatus;
	private String NRIC;
	/**
	 * Replaced in onCreate by the intent extra, falling back to "No" when the extra is absent.
	 */
	private String FirstRegister="No";
	/**
	 * Holds either a whole-number string or message text, so every numeric use first checks it
	 * with isNumeric.
	 */
	private String outStandingAmount;
	NFCDateSource datasource;
	private String transStrings;
	private String cardName;
	private boolean enableTopUp = false;
	private String texttasdField;
	/**
	 * Balance string sent to the next screen; it keeps the leading "$" that the card data or the
	 * fallback formatting supplies.
	 */
	private String PurseBal2;
	private ImageView visaBanner;
	private int countCards;
	private boolean mPhoneIsSilent;
	private MenuItem soundMenu;
	private AudioManager mAudioManager;
	HomeActivity self = this;
	/**
	 * Total number of stored cards; together with cardcount it enforces the limit of 10 stored
	 * cards.
	 */
	private int cardcounttotal;
	/**
	 * Number of stored rows whose CAN matches the scanned card; 0 means the card is new to this
	 * device.
	 */
	private int cardcount;
	private String Name;
	private TextView welcomeTitle;
	private boolean enableTopupButton;
	/**
	 * Reset in onResume and set by the scan only after a numeric outstanding amount has been
	 * worked out; it controls both the top-up button and the top-up toast.
	 */
	private boolean cardOutstandingUpdated;
	private GIFView imageView;

	public void goInfo() {
		Intent intentPass = new Intent(this, InformationActivity.class);
		startActivity(intentPass);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Only updates the sound menu icon to match the cached mPhoneIsSilent flag; the ringer itself
	 * is left unchanged.
	 */
	private void checkSound() {
		if (mPhoneIsSilent) {
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
		} else {
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
		}
	}
	
	/**
	 * Changes the ringer, the icon and the flag together so that checkSound stays consistent. A
	 * phone in vibrate mode counts as not silent, so toggling from vibrate goes to silent.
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
	}


	// Handle user clicking the menu actions
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here return true, and unknown ids are passed to the superclass.
		boolean status = true;
		switch (item.getItemId()) {
		case R.id.action_qr: {
			Intent intent = new Intent(this, QrScannerActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.action_message: {
			Intent intent = new Intent(this, MessageListValueActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.action_information:
			goInfo();
			break;
		case R.id.action_setting: {
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		}
		default:
			status = super.onOptionsItemSelected(item);
			break;
		}
		return status;
	}
	
	/**
	 * Only RINGER_MODE_SILENT counts as silent; normal and vibrate modes both leave the flag
	 * false.
	 */
	private void checkIfPhoneIsSilent() {
		int ringermode = mAudioManager.getRingerMode();
		if (ringermode == AudioManager.RINGER_MODE_SILENT) {
			mPhoneIsSilent = true;
		} else {
			mPhoneIsSilent = false;
		}
	}

	/**
	 * Posts to the UI thread so it can be called from doInBackground. It relies on the default
	 * toast view being a LinearLayout with its TextView at child 0.
	 */
	public void showToastSpannableLong(final SpannableString sa) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), sa,
						Toast.LENGTH_LONG);
				TextView toastTV = (TextView) ((LinearLayout) toast.getView())
						.getChildAt(0);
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
				Toast toast = Toast.makeText(getApplicationContext(), sa,
						Toast.LENGTH_LONG);
				TextView toastTV = (TextView) ((LinearLayout) toast
						.getView()).getChildAt(0);
				toastTV.setPadding(20, 20, 20, 20);
				toastTV.setTextSize(16);
				toast.show();
			}
		});
	}

	/**
	 * Same padded, larger-text toast as the spannable versions, built from a plain string.
	 */
	public void showToastLong(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), msg,
						Toast.LENGTH_LONG);
				TextView toastTV = (TextView) ((LinearLayout) toast.getView())
						.getChildAt(0);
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
				Toast toast = Toast.makeText(getApplicationContext(), msg,
						Toast.LENGTH_SHORT);
				TextView toastTV = (TextView) ((LinearLayout) toast.getView())
						.getChildAt(0);
				toastTV.setPadding(20, 20, 20, 20);
				toastTV.setTextSize(16);
				toast.show();
			}
		});
	}

	private String topUpMsg;

	/**
	 * Stamps the update time with a 12-hour clock and an English AM/PM marker, then writes every
	 * field from the last scan for canID. It reads cardName back for the next screen's intent. Any
	 * exception is swallowed, so cardName can keep its previous value.
	 */
	private void updateCardDetailsDB() {
		try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, hh:mma",
					Locale.ENGLISH);
			String lastUpdate = sdf.format(cal.getTime());
			datasource = new NFCDateSource(this);
			datasource.open();
			datasource.updateCardAll(canID, PurseBal, expiryDate, lastUpdate,
					cardStatus, ezReload, transStrings);
			cardName = datasource.getCardname(canID);
			datasource.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns "" when the connectivity string is null and a retry message when offline. Otherwise
	 * it returns the manager's amount divided by 100 using integer division, so "250" gives "2"
	 * and drops the remainder. On a card error it returns the translated error text.
	 */
	private String checkOutstanding() {
		String outStanding_ = "";
		if (NetworkUtil.getConnectivityStatusString(this) != null) {
			if (NetworkUtil.getConnectivityStatusString(this).equals(
					NetworkUtil.TYPE_NOT_CONNECTED_MSG)) {
				outStanding_ = "Network not available. Please try again later.";
			} else {
				texttasdField = "";
				try {
					outStanding_ = ""
							+ Integer.valueOf(manager.getOutstandingAmt())
							/ 100;
				} catch (NFCMException e) {
					outStanding_ = ErrorcodeHandlerNFC.translateCode(e
							.getErrorCode());
				}
			}
		}
		return outStanding_;
	}

	/**
	 * True only when the named database file exists in the app's database directory; any exception
	 * gives false.
	 */
	public boolean checkIfDBExists(String database) {
		boolean exists = false;
		try {
			// checking if db exists
			File database2 = getApplicationContext().getDatabasePath(database);
			if (database2.exists()) {
				exists = true;
			}
		} catch (Exception e) {

		}
		return exists;
	}

	/**
	 * True only when the database file exists and holds at least one account; the count is kept in
	 * totalAccountCounts.
	 */
	public boolean checkIfUserExists(String database) {
		boolean exists = false;
		try {
			if (checkIfDBExists(database)) {
				datasource = new NFCDateSource(this);
				datasource.open();
				totalAccountCounts = datasource.getAccountCounts();
				datasource.close();
				if (totalAccountCounts == 0) {
					exists = false;
				} else {
					exists = true;
				}
			}
		} catch (Exception e) {

		}
		return exists;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the setFocusedWindow call made in onResume.
		ViewServer.get(this).removeWindow(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		checkIfPhoneIsSilent();

		// force the overflow menu even on devices with a hardware menu key
		try{
			ViewConfiguration config = ViewConfiguration.get(this);
		    // getDeclaredField throws instead of returning null when the field is absent, so the
		    // catch below handles devices without it.
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    if(menuKeyField != null)
		    {
		        menuKeyField.setAccessible(true);
		        menuKeyField.setBoolean(config, false);
		    }
		}catch(Exception e){
			
		}
		// Clears any leftover progress dialog; an error while dismissing it is ignored.
		try {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {

		}
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// FLAG_ACTIVITY_SINGLE_TOP makes a tag sent to this activity arrive through onNewIntent
		// instead of starting a new instance.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter tagDetected = new IntentFilter(
				NfcAdapter.ACTION_TECH_DISCOVERED);
		intentFilterArray = new IntentFilter[] { tagDetected };
		nfcForegroundUtil = new NFCForegroundUtil(this);
		Intent intentPass = getIntent();
		Bundle extras = intentPass.getExtras();
		// Keys that are missing leave enableTopUp false and NRIC and Name null.
		if (extras != null) {
			if (extras.containsKey("enableTopUp")) {
				enableTopUp = extras.getBoolean("enableTopUp");
			}
			if (extras.containsKey("NRIC")) {
				NRIC = extras.getString("NRIC");
			}
			if (extras.containsKey("Name")) {
				Name = extras.getString("Name");
			}
		}
		FirstRegister = intentPass.getStringExtra("FirstRegister");
		if (FirstRegister == null) {
			FirstRegister = "No";
		}
		outStandingAmount = intentPass.getStringExtra("outStandingAmount");
		// Defaulting to "0" keeps the value numeric, so later isNumeric checks pass before any
		// scan.
		if (outStandingAmount == null) {
			outStandingAmount = "0";
		}
		// May call finish and start registration when no account name is stored.
		setUpView();
	}
	private int totalAccountCounts;
	/**
	 * Shared by showToast2 and the task callbacks; whichever shows a new dialog must dismiss the
	 * old one first.
	 */
	ProgressDialog dialog;

	/**
	 * Builds a non-cancelable spinner on the UI thread and stores it in dialog, which replaces any
	 * previous reference.
	 */
	public void showToast2() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog = new ProgressDialog(HomeActivity.this,
							ProgressDialog.THEME_HOLO_DARK);
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setTitle("Please hold on to your card");
					dialog.setMessage("Scanning...");
					dialog.setCancelable(false);
					dialog.show();
				}
			});
	}


	@Override
	protected void onResume() {
		super.onResume();
		ViewServer.get(this).setFocusedWindow(this);
		this.invalidateOptionsMenu();
		// The list is rebuilt on every resume, so cards added on other screens appear when the
		// user comes back.
		setUpView();
		cardOutstandingUpdated = false;
		if (!nfcForegroundUtil.getNfc().isEnabled()) {
			checkNFCMsg();
		} else {
			try {
				// ConfigTag holds the tag saved by onNewIntent; a scan runs only when such a tag
				// is present.
				isoDepTag = ConfigTag.getIsoDepTag();
				if (isoDepTag != null) {
					startTask();
				}
			} catch (Exception e) {

			}
		}
		// Runs whether or not NFC is on, so dispatch is active once the user enables NFC and
		// returns.
		nfcForegroundUtil.enableForeground();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the held tag so the next onResume does not scan the same tag again unless a new
		// one is tapped.
		try {
			if (isoDepTag != null) {
				isoDepTag = null;
				ConfigTag.removeIsoDepTag();
			}
		} catch (Exception e) {

		}
		nfcForegroundUtil.disableForeground();
	}

	/**
	 * A card not yet stored (cardcount 0) goes to AddCardActivity with any pending topUpMsg. A
	 * stored card is written to the database again and goes to CardDetailsActivity. Both screens
	 * get the same extras, and exceptions are swallowed.
	 */
	private void upDateNext() {
		try {
			Intent intentPass;
			if (cardcount == 0) {
				intentPass = new Intent(this, AddCardActivity.class);
			intentPass.putExtra("topUpMsg", topUpMsg);
			} else {
				updateCardDetailsDB();
				intentPass = new Intent(this, CardDetailsActivity.class);
			}
			intentPass.putExtra("enableTopupButton", enableTopupButton);
			intentPass.putExtra("TransD", transStrings);
			intentPass.putExtra("Can", canID);
			intentPass.putExtra("CardName", cardName);
			intentPass.putExtra("ExpiryDate", expiryDate);
			intentPass.putExtra("PurseBal", PurseBal2);
			intentPass.putExtra("outStandingAmount", outStandingAmount);
			intentPass.putExtra("ezReload", ezReload);
			intentPass.putExtra("cardStatus", cardStatus);
			Log.i("outStandingAmount", "outStandingAmount: "
					+ outStandingAmount);
			intentPass.putExtra("NRIC", NRIC);
			intentPass.putExtra("enableTopUp", enableTopUp);
			Log.i("enableTopUp", "enableTopUp: " + enableTopUp);
			Log.i("enableTopupButton", "enableTopupButton: "
					+ enableTopupButton);
			startActivity(intentPass);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Runs EZLEncryption encrypt and then decrypt with fixed arguments into local builders;
	 * exceptions are printed.
	 */
	public void enCCC() {
		StringBuilder encodedToken = new StringBuilder();
		StringBuilder versionInfo = new StringBuilder();
		StringBuilder origToken = new StringBuilder();
		String CAN = "1000080036781235";
		String PAN = "1111";
		try {
			EZLEncryption enc = new EZLEncryption();
			enc.Crypto(PAN, CAN);
			enc.EZL_TOKEN_encrypt(CAN, "1234-ABC-901", PAN, encodedToken,
					versionInfo);
			enc.EZL_TOKEN_decrypt("1000090017352115",
					"B7919894EE80CDFF8A175451E3CB45ED420C168D4E94F32DF412745BA417E27DC6AA33152E4BAE38",
					"1111", origToken, versionInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void vibratePhone(){
		Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrate for 100 milliseconds
		v.vibrate(100);
	}

	/**
	 * Vibrates for every tag. Only IsoDep tags are saved through ConfigTag for the resume-time
	 * scan; any other tag gets a rejection toast.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		vibratePhone();
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (NfcDispatchInfo.isIsoDepTag(tag)) {
			isoDepTag = IsoDep.get(tag);
			ConfigTag.setIsoDepTag(isoDepTag, getApplicationContext());
		} else {
			showToastShort("This is not an ez-link card as it is not issued by EZ-Link Pte Ltd.");
		}
	}

	@Override
	public void onBackPressed() {
		// The superclass handles back first. If building the parent intent or navigating up
		// throws, the activity simply finishes.
		super.onBackPressed();
		try {
			Intent upIntent = NavUtils.getParentActivityIntent(this);
			NavUtils.navigateUpTo(this, upIntent);
		} catch (Exception e) {
			finish();
		}

	}

	private void checkNFCMsg() {
		// The Settings button opens NFC settings on API 16 and above, and wireless settings on
		// older versions.
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("NFC is not activated.")
				.setMessage(
						"Please turn on NFC to use "
								+ getResources().getString(R.string.app_name)
								+ ".")

				.setNegativeButton("Settings",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (Build.VERSION.SDK_INT >= 16) {
									startActivity(new Intent(
											Settings.ACTION_NFC_SETTINGS));
								} else {
									startActivity(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS));
								}

							}
						}).show();
	}

	/**
	 * Accepts anything Double.parseDouble takes, such as "12.5" or "1e3". Callers test for null
	 * first because parseDouble(null) throws a NullPointerException, which is not caught here.
	 */
	public static boolean isNumeric(String str) {
		boolean myNumber = false;
		try {
			Double.parseDouble(str);
			myNumber = true;
		} catch (NumberFormatException nfe) {
		}
		return myNumber;
	}

	private scanCardTask task;

	/**
	 * Each call makes a new task. On Honeycomb and later, the thread pool lets it run in parallel
	 * instead of on the serial executor.
	 */
	private void startTask() {
		task = new scanCardTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Cards are loaded only when the count is above 0. With no account name, registration starts
	 * and the activity finishes, but the rest of this method still runs. The add button opens
	 * TapCardActivity the same way in both branches, and the list adapter is set only when cards
	 * exist.
	 */
	public void setUpView() {
		datasource = new NFCDateSource(this);
		datasource.open();
		countCards = -1;
		countCards = datasource.getCardCounts();
		if (countCards > 0) {
			cards = datasource.findAllCards();
		}
		Name = datasource.getAccountName();
		datasource.close();
		// no registered account yet: go to registration
		if (Name == null) {
			Name = "Not registered";
			Intent ezTapIntent = new Intent(this, RegisterActivity.class);
			ezTapIntent.putExtra("StartTask", "RegisterActivity");
			startActivity(ezTapIntent);
			finish();
		}
		if (countCards == 0) {
			add_card_button = (Button) findViewById(R.id.add_card_button);
			add_card_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomeActivity.this,
							TapCardActivity.class);
					intent.putExtra("NRIC", NRIC);
					intent.putExtra("enableTopUp", enableTopUp);
					intent.putExtra("outStandingAmount", outStandingAmount);
					intent.putExtra("fromHome", "Yes");
					intent.putExtra("showWelcome", "No");
					startActivity(intent);
				}
			});
		} else {
			add_card_button = (Button) findViewById(R.id.add_card_button);
			add_card_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomeActivity.this,
							TapCardActivity.class);
					intent.putExtra("NRIC", NRIC);
					intent.putExtra("enableTopUp", enableTopUp);
					intent.putExtra("outStandingAmount", outStandingAmount);
					intent.putExtra("showWelcome", "No");
					intent.putExtra("fromHome", "Yes");
					startActivity(intent);
				}
			});
			ListView myList = (ListView) findViewById(android.R.id.list);
			myList.setEmptyView(findViewById(android.R.id.empty));
			adapter = new CardListAdapter(this, R.id.cardNameTV, cards);
			myList.setAdapter(adapter);
		}
		// Html.fromHtml turns the &nbsp; entity into a non-breaking space; Name is inserted as is,
		// so any markup in it is also interpreted.
		String greeting = "Welcome&nbsp;" + Name + "!";
		welcomeTitle = (TextView) findViewById(R.id.welcomeTitle);
		welcomeTitle.setText(Html.fromHtml(greeting));
	}

	/**
	 * Runs on the Timer thread and cancels the task with interruption, so the task ends through
	 * onCancelled instead of onPostExecute.
	 */
	class TaskKiller extends TimerTask {

		private AsyncTask<?, ?, ?> mTask;

		public TaskKiller(AsyncTask<?, ?, ?> task) {
			mTask = task;
		}

		@Override
		public void run() {
			mTask.cancel(true);
		}
	}

	private class scanCardTask extends AsyncTask<Void, Void, Boolean> {
		private boolean cardExpired = false;
		private String outStandingAmountx;
		private Timer timer;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			try {
				HomeActivity.this.showToast2();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.i("EZ-Tap.Home", "onPreExecute");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			timer = new Timer();
			// cancel the scan if it takes too long
			timer.schedule(new TaskKiller(this), 16000L);
			// Cleared so each scan works out the outstanding amount again.
			outStandingAmount = null;

			manager = EzlNFCManager.getInstance();
		
			CardDetails cd = null;
			CardDetails cd3 = null;
			enableTopupButton = false;
			Log.i("EZ-Tap.Home", "doInBackground");
			try {
				cd = manager.cardDetails();
			} catch (final NFCMException e2) {
				texttasdField = "";
				if (e2.getErrorCode() != 6) {
					if (isoDepTag != null) {
						isoDepTag = null;
						ConfigTag.removeIsoDepTag();
						texttasdField = "";
					}
				 Spannable wordtoSpan = new SpannableString(""
				 + ErrorcodeHandlerNFC.translateCode(e2.getErrorCode()));
				 wordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
				 ErrorcodeHandlerNFC.translateCode(e2.getErrorCode())
				 .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				 
				 SpannableString sa = new SpannableString(wordtoSpan);
				 showToastSpannableLong(sa);
				 return false;
				}
				cardStatus = ErrorcodeHandlerNFC.translateCode(e2
					.getErrorCode());
			}
			if (cd == null) {
				// Clearing the tag stops onResume from scanning it again.
				if (isoDepTag != null) {
					isoDepTag = null;
					ConfigTag.removeIsoDepTag();
				}
				return false;
			} else {
				new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
				new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
				new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date());
				canID = cd.getCan();
				expiryDate = cd.getExpiryDate();
				PurseBal = cd.getPurseBal();
				ezReload = cd.getAutoloadStatus();
				cardStatus = cd.getCardStatus();
				// The parsed expiry date is midnight at the start of that day, so the card counts
				// as expired from the start of its expiry date. If the date cannot be parsed,
				// strDate2 stays null and the card counts as not expired. A null or "Expired"
				// status counts as expired without parsing.
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
						Locale.ENGLISH);
				Date strDate2 = null;
				cardExpired = false;
				if (cardStatus != null && !cardStatus.equals("Expired")) {
					try {
						strDate2 = sdf.parse(expiryDate);
					} catch (ParseException e1) {

					}
					if (strDate2 != null && new Date().after(strDate2)) {
						Log.i("tap", "expired");
						cardExpired = true;
						cardStatus = "Expired";
					} else {
						Log.i("tap", "!expired");
						cardExpired = false;
					}
				} else {
					cardExpired = true;
				}
				Log.i("tap", "expiryDate: " + expiryDate + " Date: " + new Date());
					// The first four CAN characters are parsed as an integer, and a card whose
					// prefix is 1111 is rejected before any database work.
					if (Integer.valueOf(canID.subSequence(0, 4) + "")==1111){
					showToastLong("This is not an ez-link card as it is not issued by EZ-Link Pte Ltd.");	
					return false;	
					}
					
					Log.i("manager.getProgress()",
							"manager.getProgress()" + manager.getProgress());

					datasource = new NFCDateSource(HomeActivity.this);
					datasource.open();
					cardcount = 0;
					cardcounttotal = 0;
					// cardcount counts rows for this CAN and cardcounttotal counts all rows; both
					// feed the 10-card limit here and in onPostExecute.
					cardcount = datasource.getCardsByCANIDCcount(canID);
					cardcounttotal = datasource.getCardCounts();
					datasource.close();
					Log.i("xxx", "in CardDetailsTask " + cardcount);

					// Continues when fewer than 10 cards are stored or this card is already
					// stored. For example, with 10 stored cards and a new CAN, it skips to the
					// final return true, and onPostExecute shows the limit message.
					if ((cardcounttotal < 10) || (cardcount != 0)) {

						if (!cardExpired && cardStatus != null
								&& !cardStatus.equals("Expired")
								&& !cardStatus.equals("Disabled")) {
							// A prefix of 1009 or less sets the amount to "0" and marks it
							// updated. A higher prefix stores message text, which fails isNumeric
							// later and so skips the second read.
							if (Integer.valueOf(canID.subSequence(0, 4) + "") <= 1009) {
								outStandingAmount = "0"; 
								cardOutstandingUpdated = true;
							} else {
								outStandingAmount = "This is not an ez-link card as it is not issued by EZ-Link Pte Ltd.";
							}
							Log.i("outStandingAmount", "checkOutstanding() "
									+ outStandingAmount);
							if (outStandingAmount == null) {
								outStandingAmount = "Please tap your card to enable top up function.";
							}

						}
						// The card is read a second time only for a numeric, updated amount; error
						// code 6 is tolerated here as in the first read.
						if (outStandingAmount != null
								&& isNumeric(outStandingAmount)
								&& cardOutstandingUpdated) {
							try {
								cd3 = manager.cardDetails();
							} catch (final NFCMException e1) {
								texttasdField = "";
								if (e1.getErrorCode() != 6) {
									if (isoDepTag != null) {
										isoDepTag = null;
										ConfigTag.removeIsoDepTag();
										texttasdField = "";
									}
									texttasdField = "";
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Spannable wordtoSpan = new SpannableString(
													""
															+ ErrorcodeHandlerNFC
																	.translateCode(e1
																			.getErrorCode()));
											wordtoSpan
													.setSpan(
															new ForegroundColorSpan(
																	Color.WHITE),
															0,
															ErrorcodeHandlerNFC
																	.translateCode(
																			e1.getErrorCode())
																	.length(),
															Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

											SpannableString sa = new SpannableString(
													wordtoSpan);
											showToastSpannableLong(sa);
										}
									});
									return false;
								}
								cardStatus = ErrorcodeHandlerNFC
										.translateCode(e1.getErrorCode());
							}
							if (cd3 == null) {
								try {
									PurseBal = cd.getPurseBal();
									PurseBal = PurseBal.replace("$", "");
									DecimalFormat format = new DecimalFormat(
											"0.00", new DecimalFormatSymbols(Locale.US));
									// Fallback when the second read gives nothing. The
									// outstanding amount is added to the balance from the first
									// read. For example, outstanding "0"
									// and "$12.50" give "$12.50".
									PurseBal2 = "$" 
											+ format.format(Integer
													.valueOf(outStandingAmount)
													+ Double.parseDouble(PurseBal));
									Log.i("PurseBal", "PurseBal " + PurseBal2);
									expiryDate = cd.getExpiryDate();
									ezReload = cd.getAutoloadStatus();
									if (cardStatus == null) {
										cardStatus = cd.getCardStatus();
									}

									Log.i("EZ-Tap.TapCard", "canID:" + canID);
									Log.i("EZ-Tap.TapCard", "expiryDate:"
											+ expiryDate);
									Log.i("EZ-Tap.TapCard", "PurseBal22:"
											+ PurseBal2);
									Log.i("EZ-Tap.TapCard", "ezReload:"
											+ ezReload);
									Log.i("EZ-Tap.TapCard", "cardStatus:"
											+ cardStatus);
								} catch (Exception e) {

								}
							} else {

								// Values from the second read replace those from the first,
								// including canID. cardStatus is kept unless it is still null.
								canID = cd3.getCan();
								expiryDate = cd3.getExpiryDate();
								PurseBal2 = cd3.getPurseBal();
								ezReload = cd3.getAutoloadStatus();

								if (cardStatus == null) {
									cardStatus = cd3.getCardStatus();
								}
								Log.i("EZ-Tap.TapCard", "canID3:" + canID);
								Log.i("EZ-Tap.TapCard", "expiryDate3:"
										+ expiryDate);
								Log.i("EZ-Tap.TapCard", "PurseBal23:"
										+ PurseBal2);
								Log.i("EZ-Tap.TapCard", "ezReload3:" + ezReload);
								Log.i("EZ-Tap.TapCard", "cardStatus3:"
										+ cardStatus);

							}
						} else {
							// Without a second read, the first read's values are used directly and
							// PurseBal2 keeps the card's own formatting.
							expiryDate = cd.getExpiryDate();
							PurseBal2 = cd.getPurseBal();
							ezReload = cd.getAutoloadStatus();
							if (cardStatus == null) {
								cardStatus = cd.getCardStatus();
							}
							Log.i("EZ-Tap.TapCard", "canID:" + canID);
							Log.i("EZ-Tap.TapCard", "expiryDate:" + expiryDate);
							Log.i("EZ-Tap.TapCard", "PurseBal:" + PurseBal2);
							Log.i("EZ-Tap.TapCard", "ezReload:" + ezReload);
							Log.i("EZ-Tap.TapCard", "cardStatus:" + cardStatus);
						}
						CardDetails txnLog;
						// On failure it clears the tag, toasts the translated error and returns
						// false; onPostExecute then only dismisses the dialog.
						try {
							txnLog = manager.getTxnLog();
						} catch (final NFCMException e1) {
							if (isoDepTag != null) {
								isoDepTag = null;
								ConfigTag.removeIsoDepTag();
								texttasdField = "";
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Spannable wordtoSpan = new SpannableString(
											""
													+ ErrorcodeHandlerNFC
															.translateCode(e1
																	.getErrorCode()));
									wordtoSpan
											.setSpan(
													new ForegroundColorSpan(
															Color.WHITE),
													0,
													ErrorcodeHandlerNFC
															.translateCode(
																	e1.getErrorCode())
															.length(),
													Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

									SpannableString sa = new SpannableString(
											wordtoSpan);
									showToastSpannableLong(sa);
								}
							});
							texttasdField = "";
							return false;
						}
						// Missing amounts become "$0.00", runs of whitespace in user data collapse
						// to one space, and blank user data becomes a single space. A null log
						// stores a message instead of entries.
						Transaction[] txns = txnLog.getTxnLog();
						transStrings = "";
						if (txns != null) {
							for (int i = 0; i < txns.length; i++) {
								Transaction txn2 = txns[i];
								// entries look like
								// ".Array-<datetime>||<type>||<amount>||<user data>||<autoload amount>"
								transStrings += ".Array-";
								transStrings += txn2.getTxnDatetime().trim();
								transStrings += "||";
								transStrings += txn2.getTxnType().trim();
								transStrings += "||";
								if (txn2.getALAmt().contains("N.A")) {
									if (txn2.getTxnAmt() != null
											&& !txn2.getTxnAmt().isEmpty()) {
										transStrings += txn2.getTxnAmt().trim();
									} else {
										transStrings += "$0.00";
									}
								} else {
									if (txn2.getTxnAmt() != null
											&& !txn2.getTxnAmt().isEmpty()) {
										transStrings += txn2.getTxnAmt().trim();
									} else {
										transStrings += "$0.00";
									}
								}
								transStrings += "||";
								if (txn2.getUserData()
										.replaceAll("\\s+", " ").trim() != null
										&& !txn2.getUserData()
												.replaceAll("\\s+", " ").trim()
												.isEmpty()) {
									transStrings += txn2.getUserData()
											.replaceAll("\\s+", " ").trim();
								} else {
									transStrings += " ";
								}
								transStrings += "||";
								if (txn2.getALAmt() != null
										&& !txn2.getALAmt().isEmpty()) {
									transStrings += txn2.getALAmt().trim();
								} else {
									transStrings += "$0.00";
								}
							}
						} else {
							transStrings = "Transactions history not found.";
						}
						System.out.println("transStrings: " + transStrings);
						// compare the card balance with the stored one to detect a previous top up
						if (outStandingAmount != null
								&& isNumeric(outStandingAmount)
								&& Integer.valueOf(outStandingAmount) == 0
								&& cardcount > 0) {
							Log.i("outStandingAmount", "in "
									+ outStandingAmount);
							try {
								datasource = new NFCDateSource(HomeActivity.this);
								datasource.open();
								String storedBalance = datasource.getCardBal(canID);
								datasource.close();

								storedBalance = storedBalance.replace("$", "");
								String PurseBal3 = PurseBal2.replace("$", "");
								Log.i("PurseBal3", "PurseBal3 " + PurseBal3);
								Log.i("storedBalance","storedBalance " + storedBalance);
								// Only whole-dollar parts are compared. For example, a stored
								// "$10.50" and a current "$30.20" give 30 - 10 = 20, so
								// outStandingAmount becomes "20". A rise from "$10.20" to "$10.90"
								// gives 0 and leaves "0". Any exception, such as a missing stored
								// balance, clears cardOutstandingUpdated.
								if ((int) Double.parseDouble(PurseBal3)
										- (int) Double.parseDouble(storedBalance) > 0) {
									outStandingAmount = "" + ((int) Double
											.parseDouble(PurseBal3) - (int) Double
											.parseDouble(storedBalance));
									Log.i("outStandingAmount", "outOutx "
											+ outStandingAmountx);
								}
								cardOutstandingUpdated = true;
							} catch (Exception e) {
								cardOutstandingUpdated = false;
							}
						}
						Log.i("outStandingAmount",
								"hardcode2 " + outStandingAmount);
						// Saves the new details before the button decision; this also refreshes
						// cardName.
						updateCardDetailsDB();
						// The top-up button is enabled only for a numeric amount of exactly 0
						// after an update; a positive amount or unverified state disables it.
						if (outStandingAmount != null
								&& isNumeric(outStandingAmount)
								&& cardOutstandingUpdated) {
							if (Integer.valueOf(outStandingAmount) > 0) {
								enableTopupButton = false;
							} else {
								enableTopupButton = true;
							}
						} else {
							enableTopupButton = false;
						}
						Log.i("xxx", "return true");
						// Stops the 16-second killer on the success path; onPostExecute cancels it
						// again, which has no further effect.
						timer.cancel();
						return true;
					}
				}
			// maximum number of stored cards reached
			return true;
		}

		@Override
		protected void onCancelled() {
			timer.cancel();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			HomeActivity.this
					.showToastLong("Connection timeout. Please try again later.");

		}

		@Override
		protected void onPostExecute(Boolean result) {
			timer.cancel();
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (result) {
				if ((cardcounttotal < 10) || (cardcount != 0)) {
					if (cardOutstandingUpdated) {
					if (outStandingAmount != null) {
						if (isNumeric(outStandingAmount)
								&& Integer.valueOf(outStandingAmount) > 0) {

							if (cardcount > 0) {
								showToastLong("You have topped up $"
										+ outStandingAmount
										+ " previously.\nYour new card balance is $"
										+ PurseBal2.replace("$", "") + ".");
							} else {
								topUpMsg = "You have topped up $"
										+ outStandingAmount
										+ " previously.\nYour new card balance is $"
										+ PurseBal2.replace("$", "") + ".";
							}
							
							cardOutstandingUpdated = false;
							outStandingAmount = "0";
						} else if (isNumeric(outStandingAmount)
								&& Integer.valueOf(outStandingAmount) == 0
								&& cardcount > 0) {
							showToastShort("Card details updated.");
						}
					}
					} else if (cardcount > 0) {
						showToastShort("Card details updated.");
					}
					upDateNext();
				} else {
					showToastLong("You have reached the maximum number of cards that can be stored.");
				}
			}
		}
	}

}
