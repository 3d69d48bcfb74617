/*
 * Waits for a contactless smart card to be tapped, reads its number, balance, status and
 * transaction log on a background task, saves them in the local card database, and then opens
 * either the add-card screen or the card-details screen with the results. A tap arrives in
 * onNewIntent, which stores the IsoDep tag through ConfigTag. The following onResume reads that
 * tag back and starts CardDetailsTask, while onPause drops it and turns off foreground dispatch.
 * The task writes many activity fields (canID, PurseBal2, outStandingAmount, cardcount,
 * transStrings and others), and onPostExecute and upDateNext read them afterwards, so those fields
 * are only meaningful once doInBackground has returned. A timer cancels the task if the read is
 * not finished within 16 seconds.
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
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talritix.nfc.CardDetails;
import com.talritix.nfc.EzlNFCManager;
import com.talritix.nfc.NFCMException;
import com.talritix.nfc.Transaction;
import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.models.SharedValue;
import com.priviro.my_talritix_mobile.network.NFCForegroundUtil;
import com.priviro.my_talritix_mobile.network.NetworkUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TapCardActivity extends Activity {

	/**
	 * Marker sent as the first progress value so that onProgressUpdate knows the second value is
	 * text for tv.
	 */
	private static final String SET_TEXT = "set text";
	private String appName;
	private TextView tv;
	private NfcAdapter nfcAdapter;
	private IntentFilter[] intentFilterArray;
	private PendingIntent pendingIntent;
	/**
	 * Tag for the current read. onNewIntent and onResume set it, and onPause and every failed card
	 * read in the task set it back to null.
	 */
	private IsoDep isoDepTag;
	NFCForegroundUtil nfcForegroundUtil = null;

	private TextView welcome_user_title;
	private String showWelcomex;

	// interface
	private Button homeButton;
	private Button soundButton;
	private Button infoButton;
	private Button checkCardDetailBtn;
	private Intent ezTapIntent;
	/**
	 * Number of stored cards with the tapped card's CAN. Zero means the card is new, which sends
	 * the user to the add-card screen instead of card details.
	 */
	private int cardcount;
	/**
	 * Total stored cards. Together with cardcount == 0, a value of 10 or more stops the read early
	 * and blocks adding the card.
	 */
	private int cardcounttotal;

	// ez-tap
	private static EzlNFCManager manager;

	/**
	 * The task started by startTask. A new one is created on each start.
	 */
	private CardDetailsTask task = null;

	// check if card expire,or exist, or get detail
	private boolean cardExpired = true;

	/**
	 * Forwarded to the next screen. It is set true only when the outstanding amount is numeric,
	 * equals zero and cardOutstandingUpdated is true.
	 */
	private boolean enableTopupButton = false;

	/**
	 * Spinner built by showToast2 on the UI thread. The task's pre, post and cancel steps dismiss
	 * it and null it.
	 */
	ProgressDialog dialog;

	/**
	 * Holds either a whole-number string or a user message, so readers check isNumeric before
	 * Integer.valueOf.
	 */
	private String outStandingAmount = "";
	private String canID = "";
	private String expiryDate = "";
	/**
	 * PurseBal is the balance from the first card read. PurseBal2 is the balance that gets stored
	 * and forwarded, taken from the second read, the computed fallback or the first read.
	 */
	private String PurseBal = "";
	private String PurseBal2 = "";
	private String ezReload = "";
	private String cardStatus = "";
	/**
	 * Transaction history packed into one string by the task. It is static, so the last value is
	 * kept across instances.
	 */
	private static String transStrings = "";
	/**
	 * Set when the card update ran, or when a stored balance was compared. It controls which
	 * message onPostExecute shows and whether top-up is enabled.
	 */
	private boolean cardOutstandingUpdated = false;

	// sound
	private AudioManager mAudioManager;
	private MenuItem soundMenu;

	/**
	 * Mirrors whether the ringer is in silent mode. checkIfPhoneIsSilent sets it, and the sound
	 * button flips it.
	 */
	private boolean mPhoneIsSilent;

	/**
	 * Static value taken from the launching intent and passed on to the next screen by upDateNext.
	 */
	private static String NRIC = "";

	private boolean enableOutstandingTopupButton = false;
	NFCDateSource datasource;

	private String fromHome = "";

	private String ActivityType = "";

	private String cardName = "";

	private int totalAccountCounts;

	private String TransD = "";
	/**
	 * Set only for a new card with a positive outstanding amount. upDateNext passes it to
	 * AddCardActivity.
	 */
	private String topUpMsg;
	private String showWelcome = "";
	/**
	 * When it contains "New Card" or "Card Details", onCreate forwards straight to that screen.
	 */
	private String goPage;

	TapCardActivity activityRef = this;

	/**
	 * Error text supplied by the caller. onResume shows it once in red and then clears it.
	 */
	private String stealthTV = null;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	// Info
	public void goInfo() {
		Intent intentPass = new Intent(this,
				com.priviro.my_talritix_mobile.InformationActivity.class);
		startActivity(intentPass);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.not_home_actions, menu);

		return super.onCreateOptionsMenu(menu);
	}

	private void checkSound() {
		if (mPhoneIsSilent) {
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
		} else {
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
		}
	}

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

	/**
	 * Each handled item opens its screen and returns true. Unknown ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent = null;
		switch (item.getItemId()) {
		case R.id.action_qr:
			intent = new Intent(TapCardActivity.this, QrScannerActivity.class);
			startActivity(intent);
			break;
		case R.id.action_message:
			intent = new Intent(TapCardActivity.this,
					MessageListValueActivity.class);
			startActivity(intent);
			break;
		case R.id.action_information:
			goInfo();
			break;
		case R.id.action_setting:
			intent = new Intent(TapCardActivity.this, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.action_home:
			intent = new Intent(TapCardActivity.this, HomeActivity.class);
			startActivity(intent);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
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

	// check if the database exists
	public boolean checkIfDBExists(String dbName) {
		File dbFile;
		try {
			dbFile = getApplicationContext().getDatabasePath(dbName);
			return dbFile.exists();
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Returns true only when the database file exists and holds at least one account. Any
	 * exception during the lookup gives false.
	 */
	public boolean checkIfUserExists(String keyName) {

		try {
			if (checkIfDBExists(keyName)) {
				datasource = new NFCDateSource(this);
				datasource.open();
				totalAccountCounts = datasource.getAccountCounts();
				datasource.close();

				if (totalAccountCounts == 0) {
					return false;
				} else {
					return true;
				}

			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Sets up the layout, sound state and NFC helpers, and copies the launch extras into fields.
	 * It may forward at once to the add-card or card-details screen when goPage asks for it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tap_card_new);

		// force menu : start
		appName = getResources().getString(R.string.app_name);

		// Forces the private ViewConfiguration flag to false so the action bar shows its overflow
		// menu even on devices with a hardware menu key. If the field cannot be reached, the error
		// is ignored.
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
			// ignore
		}
		// force menu : end

		SharedValue.setValue(this, "testKey", "321");

		// Sound
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Sets mPhoneIsSilent before the sound button listener relies on it.
		checkIfPhoneIsSilent();

		setButtonClickListener();

		tv = (TextView) findViewById(R.id.tap_cardtitle);
		tv.setText("Place your ez-link card at the back of your phone");

		// NFC
		if (SharedValue.getValue(this, "testKey") != null) {

			nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		}

		// FLAG_ACTIVITY_SINGLE_TOP makes a relaunch reuse the instance already on top, so the tag
		// arrives through onNewIntent.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		// Intent filters for the NFC technologies dispatched to this app.
		intentFilterArray = new IntentFilter[] { new IntentFilter(
				NfcAdapter.ACTION_TECH_DISCOVERED) };

		// onResume enables foreground dispatch through this helper, and onPause disables it.
		nfcForegroundUtil = new NFCForegroundUtil(TapCardActivity.this);

		Intent intentPass = getIntent();

		// Any extra that is missing from the intent comes back as null. Later code checks for null
		// where it matters.
		fromHome = intentPass.getStringExtra("fromHome");

		cardName = intentPass.getStringExtra("cardName");

		NRIC = intentPass.getStringExtra("NRIC");

		stealthTV = intentPass.getStringExtra("stealthTV");

		ActivityType = intentPass.getStringExtra("ActivityType");
		showWelcome = intentPass.getStringExtra("showWelcome");

		goPage = intentPass.getStringExtra("goPage");

		// pass info
		cardStatus = intentPass.getStringExtra("cardStatus");

		canID = intentPass.getStringExtra("canID");
		expiryDate = intentPass.getStringExtra("ExpiryDate");
		PurseBal = intentPass.getStringExtra("PurseBal");
		ezReload = intentPass.getStringExtra("ezReload");

		transStrings = intentPass.getStringExtra("transStrings");

		// The cardName extra read above is replaced by the account name kept in the database.
		datasource = new NFCDateSource(this);
		datasource.open();
		cardName = datasource.getAccountName();
		datasource.close();

		// Gives ActivityType a non-null placeholder when the caller passed none.
		if (ActivityType == null) {
			ActivityType = "asd";
		}

		homeButton = (Button) findViewById(R.id.homeButton);
		// If fromHome is "Yes", finish() returns to the caller. Any other value, or null, starts
		// HomeActivity instead.
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fromHome != null) {
					if (fromHome.equals("Yes")) {
						finish();
					} else {
						Intent intent = new Intent(TapCardActivity.this,
								HomeActivity.class);
						startActivity(intent);
					}

				} else {
					Intent intent = new Intent(TapCardActivity.this,
							HomeActivity.class);

					startActivity(intent);
				}
			}
		});

		infoButton = (Button) findViewById(R.id.infoButton);
		infoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentPass = new Intent(
						com.priviro.my_talritix_mobile.TapCardActivity.this,
						com.priviro.my_talritix_mobile.InformationActivity.class);
				startActivity(intentPass);
			}
		});

		// "New Card" is checked first, so a goPage containing both phrases opens the add-card
		// screen. outStandingAmount is still "" at this point because no card has been read yet.
		if ((goPage != null && goPage.contains("New Card"))
				|| (goPage != null && goPage.contains("Card Details"))) {

			if (goPage.contains("New Card")) {
				ezTapIntent = new Intent(this, AddCardActivity.class);
			} else if (goPage.contains("Card Details")) {
				ezTapIntent = new Intent(this, CardDetailsActivity.class);
			}

			ezTapIntent.putExtra("goPage", goPage);
			ezTapIntent.putExtra("enableTopupButton", enableTopupButton);
			ezTapIntent.putExtra("TransD", transStrings);
			ezTapIntent.putExtra("Can", canID);
			ezTapIntent.putExtra("cardName", cardName);
			ezTapIntent.putExtra("ExpiryDate", expiryDate);
			ezTapIntent.putExtra("PurseBal", PurseBal);
			ezTapIntent.putExtra("outStandingAmount", outStandingAmount);
			ezTapIntent.putExtra("ezReload", ezReload);
			ezTapIntent.putExtra("cardStatus", cardStatus);
			// Writing the same key again replaces the earlier value, so the forwarded screen
			// always receives false for enableTopupButton.
			ezTapIntent.putExtra("enableTopupButton", false);
			ezTapIntent.putExtra("NRIC", "");
			Log.i("outStandingAmount", "outStandingAmount: "
					+ outStandingAmount);
			goPage = "No Nothing";
			startActivity(ezTapIntent);
		}

	}

	/**
	 * When launched without fromHome, back asks before closing. Otherwise it just finishes.
	 */
	@Override
	public void onBackPressed() {
		if (fromHome == null) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Closing Application")
					.setMessage("Are you sure you want to close this application?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									finish();
									overridePendingTransition(R.anim.fadeout,
											R.anim.fadein);
								}

							}).setNegativeButton("No", null).show();
		} else {
			finish();
		}
	}

	/**
	 * The sound button switches the ringer between normal and silent, based on the current
	 * mPhoneIsSilent value.
	 */
	private void setButtonClickListener() {
		soundButton = (Button) findViewById(R.id.soundButton);
		soundButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPhoneIsSilent) {
					mAudioManager
							.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					mPhoneIsSilent = false;
				} else {
					mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					mPhoneIsSilent = true;
				}

				toggleUi();
			}
		});
	}

	/**
	 * The settings button opens the NFC settings page on API 16 and above, and the wireless
	 * settings page on older versions.
	 */
	private void checkNFCMsg() {

		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("NFC is not activated.")
				.setMessage("Please turn on NFC to use " + appName + ".")
				.setNegativeButton(R.string.nfc_settings,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								int ver = Build.VERSION.SDK_INT;
								if (ver >= 16) {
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
	 * Drops the tag field and calls ConfigTag.removeIsoDepTag when a tag was held, then stops
	 * foreground dispatch while the activity is not in front.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (isoDepTag != null) {
			isoDepTag = null;
			ConfigTag.removeIsoDepTag();
		}
		nfcForegroundUtil.disableForeground();
	}

	/**
	 * Finishes at once if the intent carries EXIT=true. It then sets the welcome banner, shows the
	 * NFC prompt or starts a read, and re-enables foreground dispatch.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
		}

		try {
			String greeting;

			String showWelcomeTest = null;

			// The stored showWelcome value is read and then overwritten with "No", so a stored
			// "Yes" shows the banner on one resume only. When no value is stored, the greeting
			// text is set, but the check below still hides the banner because showWelcomeTest
			// stays null.
			if (SharedValue.getValue(this, "showWelcome") != null) {
				showWelcomeTest = SharedValue.getValue(this, "showWelcome");
				SharedValue.setValue(this, "showWelcome", "No");
			} else {
				greeting = "Welcome back, " + cardName + "!";
				welcome_user_title = (TextView) findViewById(R.id.welcome_user_title);
				welcome_user_title.setText(Html.fromHtml(greeting));
			}

			if (showWelcomeTest != null && showWelcomeTest.equals("Yes")) {
				greeting = "Welcome back, " + cardName + "!";
				welcome_user_title = (TextView) findViewById(R.id.welcome_user_title);
				welcome_user_title.setText(Html.fromHtml(greeting));
			} else {
				welcome_user_title = (TextView) findViewById(R.id.welcome_user_title);
				welcome_user_title.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			String greeting;
			greeting = "Welcome back " + cardName + "!";
			welcome_user_title = (TextView) findViewById(R.id.welcome_user_title);
			welcome_user_title.setText(Html.fromHtml(greeting));
		}

		// A showWelcome extra of "No" from the launching intent hides the banner whatever the
		// stored value says.
		if (showWelcome != null && showWelcome.equals("No")) {
			welcome_user_title = (TextView) findViewById(R.id.welcome_user_title);
			welcome_user_title.setVisibility(View.GONE);
		}

		invalidateOptionsMenu();
		cardOutstandingUpdated = false;
		tv = (TextView) findViewById(R.id.tap_cardtitle);

		// With NFC off, no read is attempted and a dialog offers the settings screen.
		if (!nfcForegroundUtil.getNfc().isEnabled()) {
			tv.setText("Please turn on NFC to use " + appName + ".");
			checkNFCMsg();
		} else {

			try {
				tv.setText("Place your ez-link card at the back of your phone");
				// A tag stored by onNewIntent through ConfigTag starts the background read.
				// Without one, the screen just waits for a tap.
				isoDepTag = ConfigTag.getIsoDepTag();

				if (isoDepTag != null) {

					startTask();
				} else {
					tv.setText("Place your ez-link card at the back of your phone");
				}
			} catch (Exception e) {
				tv.setText("Place your ez-link card at the back of your phone");
			}
		}

		// show the error passed in by the caller
		if (stealthTV != null) {
			// Removes any existing prefix and prompt so they are not doubled. The red span then
			// starts at 7, which is the length of "Error: ". For "Timeout", the text becomes
			// "Error: TimeoutPlace your..." and characters 7 to 14 are red.
			stealthTV = stealthTV.replace("Error: ", "");
			stealthTV = stealthTV.replace("Place your ez-link card at the back of your phone", "");
			Spannable wordtoSpan = new SpannableString(
					 "Error: " + stealthTV 
					+ "Place your ez-link card at the back of your phone");
			wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 7,
					stealthTV.toString().length() + 7,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(wordtoSpan);
			// Cleared so the same error is not shown again on the next resume.
			stealthTV = null;
		}

		checkIfPhoneIsSilent();
		nfcForegroundUtil.enableForeground();
	}

	/**
	 * On API 11 and above the task runs on the thread pool executor rather than the default serial
	 * one.
	 */
	private void startTask() {
		tv.setText("Place your ez-link card at the back of your phone");
		
		task = new CardDetailsTask();
        
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
	}

	/**
	 * Each tap vibrates the phone. A tag without IsoDep support shows a red error. An IsoDep tag
	 * is stored through ConfigTag, and the onResume that follows picks it up and starts the read.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		vibratePhone();

		// update text on card when tap
		tv.setText("Place your ez-link card at the back of your phone");

		final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		String errorL = "This is not an EZ-Link card";

		if (tag != null) {

			if (!NfcDispatchInfo.isIsoDepTag(tag)) {

				// The red span covers only the message, from 7 to 7 plus its length, so the prompt
				// line after it keeps the normal color.
				Spannable wordtoSpan = new SpannableString(
						 "Error: " + errorL
						+ "\nPlace your ez-link card at the back of your phone");
				wordtoSpan
						.setSpan(
								new ForegroundColorSpan(Color.RED),
								7,
								errorL.toString()
										.length() + 7,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				tv.setText(wordtoSpan);

			} else {

				isoDepTag = IsoDep.get(tag);

				ConfigTag
						.setIsoDepTag(isoDepTag, getApplicationContext());
			}

		}
	}

	/**
	 * Posts to the UI thread so the task's background code can call it. It pads and enlarges the
	 * first child view of the toast's layout, and assumes that view is a TextView.
	 */
	public void showToastLong(final String msg) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast
						.makeText(getApplicationContext(), msg,
								Toast.LENGTH_LONG);
				LinearLayout toastLayout = (LinearLayout) toast.getView();
				TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setPadding(20, 20, 20, 20);
				toastTV.setTextSize(16);
				toast.show();
			}
		});
	}

	public void showToastShort(final String msg) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast
						.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT);
				LinearLayout toastLayout = (LinearLayout) toast.getView();
				TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setPadding(20, 20, 20, 20);
				toastTV.setTextSize(16);
				toast.show();
			}
		});
	}

	/**
	 * Stores the fields from the last read, keyed by canID, with a timestamp in the form day,
	 * short English month, year, then 12-hour time with AM/PM. It then refreshes cardName from the
	 * stored record. Any error is ignored, so the screen change still goes ahead.
	 */
	private void updateCardDetailsDB() {
		SimpleDateFormat sdf = null;
		try {
			Calendar cal = Calendar.getInstance();
			sdf = new SimpleDateFormat("dd MMM yyyy, hh:mma", Locale.ENGLISH);
			String lastUpdate = sdf.format(cal.getTime());

			datasource = new NFCDateSource(this);
			datasource.open();
			datasource.updateCardAll(canID, PurseBal2,
					expiryDate, lastUpdate, cardStatus, ezReload, transStrings);
			cardName = datasource.getCardname(canID);

			datasource.close();
		} catch (Exception e) {
		}
	}

	private String checkOutstanding() {

		String outStanding_ = "";
		if ((NetworkUtil.getConnectivityStatusString(this) != null)) {
			if (!NetworkUtil.getConnectivityStatusString(this).equals(
					NetworkUtil.TYPE_NOT_CONNECTED_MSG)) {

				try {
					outStanding_ = "" + Integer.valueOf(manager.getOutstandingAmt())/ 100;
				} catch (NFCMException e) {
					outStanding_ = ErrorcodeHandlerNFC.translateCode(e
							.getErrorCode());
				}
			} else {
				outStanding_ = "Network not available. Please try again later.";
			}
		} else {
			outStanding_ = "Network not available. Please try again later.";
		}

		return outStanding_;
	}

	/**
	 * Reads the tapped card in the background and fills the activity fields used for navigation.
	 * It returns true when onPostExecute should navigate, and false when a read failed or the card
	 * was rejected.
	 */
	private class CardDetailsTask extends AsyncTask<String, String, Boolean> {

		private String outStandingAmountx;

		private Timer killTimer;

		/**
		 * Runs on the UI thread before the background read. It closes any old spinner and shows a
		 * new one.
		 */
		@Override
		protected void onPreExecute() {

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

			try {
				showToast2();
			} catch (Exception e) {

			}

		}

		/**
		 * The order of steps is: first card read, expiry check, card-number check, stored-card
		 * counts, optional card update and second read, transaction log, stored-balance
		 * comparison, database write. Each failed card read clears the tag and returns false.
		 */
		@Override
		protected Boolean doInBackground(final String... args) {

			publishProgress(SET_TEXT,
					"Place your ez-link card at the back of your phone");
			
			// cancel the task if the card is not read in time
			killTimer = new Timer();
			// After 16000 ms (16 s), TaskKiller cancels this task with interruption. onCancelled
			// then runs instead of onPostExecute.
			killTimer.schedule(new TaskKiller(this), 16000);
			
			cardOutstandingUpdated = false;
			// Reset so that values from an earlier tap cannot leak into this read.
			outStandingAmount = null;

			manager = EzlNFCManager.getInstance();

			CardDetails NFCcardDetails = null;
			CardDetails NFCcardDetails2 = null;

			try {
				NFCcardDetails = manager.cardDetails();
			} catch (final NFCMException e) {

				// For any error code other than 6, the red error is shown and the task stops here.
				// With code 6, only cardStatus is set to the translated text. NFCcardDetails then
				// stays null, so the check below returns false without showing an error.
				if (e.getErrorCode() != 6) {

					if (isoDepTag != null) {
						isoDepTag = null;
						ConfigTag.removeIsoDepTag();
					}

					// tv belongs to the UI thread, so the error text is posted there from the
					// background thread.
					runOnUiThread(new Runnable() {
						public void run() {

								Spannable wordtoSpan2 = new SpannableString(
										 "Error: "
												+ ErrorcodeHandlerNFC
														.translateCode(e
																.getErrorCode())
												+ "\nPlace your ez-link card at the back of your phone");
								wordtoSpan2.setSpan(
										new ForegroundColorSpan(Color.RED),
										7,
										ErrorcodeHandlerNFC
												.translateCode(
														e.getErrorCode())
												.length()
												+ 7,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								tv.setText(wordtoSpan2);

						}
					});

					return false;

				}
				cardStatus = ErrorcodeHandlerNFC.translateCode(e
						.getErrorCode());
			}

			if (NFCcardDetails == null) {
				if (isoDepTag != null) {
					isoDepTag = null;
					ConfigTag.removeIsoDepTag();
				}
				return false;
			} else {

				SimpleDateFormat sdf2, sdf_ = null;
				sdf_ = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
				sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

				sdf2.format(new Date());
				canID = NFCcardDetails.getCan();
				expiryDate = NFCcardDetails.getExpiryDate();

				PurseBal = NFCcardDetails.getPurseBal();
				ezReload = NFCcardDetails.getAutoloadStatus();
				cardStatus = NFCcardDetails.getCardStatus();

				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
						Locale.ENGLISH);
				Date StationExpiryDates = null;

				// A status other than "Expired" is checked against the expiry date, read as
				// dd/MM/yyyy. If that date is already past, the card becomes "Expired". An expiry
				// date that cannot be parsed leaves the card not expired. A null status goes to
				// the else branch and counts as expired.
				cardExpired = false;

				if (cardStatus != null && !cardStatus.equals("Expired")) {
					try {
						StationExpiryDates = sdf.parse(expiryDate);
					} catch (ParseException e) {
					}

					if (StationExpiryDates != null
							&& new Date().after(StationExpiryDates)) {
						Log.i("tap","expired");
						cardExpired = true;
						cardStatus = "Expired";
					} else {
						Log.i("tap","!expired");
						cardExpired = false;
					}
				} else {
					cardExpired = true;
				}

				Log.i("tap","expiryDate: " + expiryDate + " Date: " + new Date());

				// The first four characters of canID are parsed as an integer, so canID must begin
				// with at least four digits. A prefix of 1111 rejects the card with a toast.
				if (Integer.valueOf(""
						+ canID.subSequence(0, 4)) == 1111) {
					// not issued by EZ-Link, show error message
					showToastLong("This is not an ez-link card as it is not issued by EZ-Link Pte Ltd.");

					return false;
				} else {

					Log.i("manager.getProgress()","manager.getProgress()" + manager.getProgress());
					datasource = new NFCDateSource(TapCardActivity.this);
					datasource.open();

					cardcount = 0;
					cardcounttotal = 0;
					cardcount = datasource.getCardsByCANIDCcount(canID);
					cardcounttotal = datasource.getCardCounts();
					datasource.close();

					Log.i("xxx","in CardDetailsTask " + cardcount);

					// With 10 or more cards stored and this card unknown, the task returns true
					// straight away. onPostExecute then shows the maximum-cards message.
					if (cardcounttotal >= 10 && cardcount == 0) {
						return true;
					} else {

						// Only cards that are not expired and not "Disabled" get an outstanding
						// amount. For all other cards, outStandingAmount stays null.
						if (!cardExpired && cardStatus != null
								&& !cardStatus.equals("Expired")
								&& !cardStatus.equals("Disabled")) {

							// check if issued by is valid.

							int u = Integer.valueOf(""
									+ canID.subSequence(0, 4));

							// A prefix up to 1009 gives "0". A higher prefix gives a message
							// string, which isNumeric rejects, so none of the top-up steps below
							// run for it.
							if (u <= 1009) {
								outStandingAmount = "0";
							} else {
								// entry fail ! as its fake card !
								outStandingAmount = "This is not an ez-link card as it is not issued by EZ-Link Pte Ltd.";
							}

							Log.i("outStandingAmount","checkOutstanding() " + outStandingAmount);

							Log.i("isNumeric","checkOutstanding() " + isNumeric(outStandingAmount));

							if (outStandingAmount != null) {

								// A positive numeric amount triggers manager.update() after a 300
								// ms pause. Success marks cardOutstandingUpdated, and a card error
								// shows the red text and ends the task.
								if (isNumeric(outStandingAmount)
										&& Integer.valueOf(outStandingAmount) > 0) {

									try {
										try {

											SystemClock.sleep(300);
											manager.update();
											cardOutstandingUpdated = true;
										} catch (final NFCMException f) {
											try {
												if (isoDepTag != null) {
													isoDepTag = null;
													ConfigTag.removeIsoDepTag();
												}
												runOnUiThread(new Runnable() {
													public void run() {

														Spannable wordtoSpan3 = new SpannableString(
																 "Error: "
																		+ ErrorcodeHandlerNFC
																				.translateCode(f
																						.getErrorCode())
																		+ "\nPlace your ez-link card at the back of your phone");
														wordtoSpan3
																.setSpan(
																		new ForegroundColorSpan(
																				Color.RED),
																		7,
																		ErrorcodeHandlerNFC
																				.translateCode(
																						f.getErrorCode())
																				.length()
																				+ 7,
																		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
														tv.setText(wordtoSpan3);

													}
												});
											} catch (Exception ex) {
											}

											cardOutstandingUpdated = false;
											return false;
										}
									} catch (Exception update) {
									}

								}
							} else {
								outStandingAmount = "Please tap your card to enable top up function.";
							}

						}

						Log.i("cardOutstandingUpdatedxx","cardOutstandingUpdatedxx " + cardOutstandingUpdated);
						
						
						// The card is read a second time only after the update succeeded, so that
						// the balance after the update is picked up.
						if (outStandingAmount != null && isNumeric(outStandingAmount)
								&& cardOutstandingUpdated) {
							try {
								NFCcardDetails2 = manager.cardDetails();
							} catch (final NFCMException f) {

								if (f.getErrorCode() != 6) {

									if (isoDepTag != null) {
										isoDepTag = null;
										ConfigTag.removeIsoDepTag();
									}
									runOnUiThread(new Runnable() {
										public void run() {
										
												Spannable wordtoSpan2 = new SpannableString(
														 "Error: "
																+ ErrorcodeHandlerNFC
																		.translateCode(f
																				.getErrorCode())
														+ "\nPlace your ez-link card at the back of your phone");
												wordtoSpan2
														.setSpan(
																new ForegroundColorSpan(
																		Color.RED),
																7,
																ErrorcodeHandlerNFC
																		.translateCode(
																				f.getErrorCode())
																		.length()
																		+ 7,
																Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

												tv.setText(wordtoSpan2);

											
										}
									});

									return false;

								}
								cardStatus = ErrorcodeHandlerNFC
										.translateCode(f.getErrorCode());

							}

							// With no second read, the balance is worked out from the first read
							// plus the outstanding amount. The other fields also come from the
							// first read.
							if (NFCcardDetails2 == null) {

								try {
									PurseBal = NFCcardDetails.getPurseBal();
									PurseBal = PurseBal.replace("$", "");
									DecimalFormat df = new DecimalFormat(
											"0.00", new DecimalFormatSymbols(Locale.US));
									// When the second read gives nothing, the new balance is the
									// outstanding amount plus the old balance: outstanding "5" and
									// balance "$12.40" give 5 + 12.40 = "$17.40".
									PurseBal2 = "$" + df.format(Integer.valueOf((outStandingAmount)) + Double.parseDouble(PurseBal));

									Log.i("PurseBal","PurseBal " + PurseBal2);

									expiryDate = NFCcardDetails
											.getExpiryDate();

									ezReload = NFCcardDetails
											.getAutoloadStatus();
									if (cardStatus == null) {
										cardStatus = NFCcardDetails
												.getCardStatus();
									}

									Log.i("EZ-Tap.TapCard","canID:" + canID);
									Log.i("EZ-Tap.TapCard","expiryDate:" + expiryDate);
									Log.i("EZ-Tap.TapCard","PurseBal22:" + PurseBal2);
									Log.i("EZ-Tap.TapCard","ezReload:" + ezReload);
									Log.i("EZ-Tap.TapCard","cardStatus:" + cardStatus);
								} catch (Exception xexpiryDate) {

								}

							} else {

								// The second read supplies every field except cardStatus, which
								// keeps any earlier value and only takes the card's status when it
								// is still null.
								canID = NFCcardDetails2.getCan();
								expiryDate = NFCcardDetails2.getExpiryDate();
								PurseBal2 = NFCcardDetails2.getPurseBal();
								ezReload = NFCcardDetails2.getAutoloadStatus();
								if (cardStatus == null) {
									cardStatus = NFCcardDetails2
											.getCardStatus();
								}

								Log.i("EZ-Tap.TapCard","canID3:" + canID);
								Log.i("EZ-Tap.TapCard","expiryDate3:" + expiryDate);
								Log.i("EZ-Tap.TapCard","PurseBal23:" + PurseBal2);
								Log.i("EZ-Tap.TapCard","ezReload3:" + ezReload);
								Log.i("EZ-Tap.TapCard","cardStatus3:" + cardStatus);

							}

						} else {
							// no outstanding update

							expiryDate = NFCcardDetails.getExpiryDate();
							// Without an update, PurseBal2 is the balance from the first read.
							PurseBal2 = NFCcardDetails.getPurseBal();
							ezReload = NFCcardDetails.getAutoloadStatus();
							if (cardStatus == null) {
								cardStatus = NFCcardDetails.getCardStatus();
							} 

							Log.i("EZ-Tap.TapCard","canID:" + canID);
							Log.i("EZ-Tap.TapCard","expiryDate:" + expiryDate);
							Log.i("EZ-Tap.TapCard","PurseBal:" + PurseBal2);
							Log.i("EZ-Tap.TapCard","ezReload:" + ezReload);
							Log.i("EZ-Tap.TapCard","cardStatus:" + cardStatus);

						}

						CardDetails cardDetailsDataLoad = null;
						try {
							// Any error while reading the transaction log ends the task with a red
							// error, even after the card update above has succeeded.
							cardDetailsDataLoad = manager.getTxnLog();
						} catch (final NFCMException h) {

							if (isoDepTag != null) {
								isoDepTag = null;
								ConfigTag.removeIsoDepTag();
							}

							runOnUiThread(new Runnable() {
								public void run() {
									
									
										Spannable wordtoSpan2 = new SpannableString(
												 "Error: "
														+ ErrorcodeHandlerNFC
																.translateCode(h
																		.getErrorCode())
												+ "\nPlace your ez-link card at the back of your phone");
										wordtoSpan2
												.setSpan(
														new ForegroundColorSpan(
																Color.RED),
														7,
														ErrorcodeHandlerNFC
																.translateCode(
																		h.getErrorCode())
																.length() + 7,
														Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

										tv.setText(wordtoSpan2);

								}
							});

							return false;
						}

						Transaction[] transx = cardDetailsDataLoad
								.getTxnLog();

						// Each transaction adds ".Array-date||type||amount||user data||autoload
						// amount". A missing amount becomes "$0.00" and blank user data becomes a
						// single space. For example, date "D", type "T", amount "", user data "  a
						// b " and autoload "$1.00" give ".Array-D||T||$0.00||a b||$1.00".
						transStrings = "";

						if (transx != null) {

							// build the transaction history string
							for (int iz = 0; iz < transx.length; iz++) {
								Transaction trans = transx[iz];

								transStrings = transStrings
										+ ".Array-"
										+ (trans.getTxnDatetime().trim());
								transStrings = transStrings
										+ "||"
										+ (trans.getTxnType()
												.trim());

								trans.getALAmt().contains("N.A");

								if (trans.getTxnAmt() == null
										|| trans.getTxnAmt().isEmpty()) {

									transStrings = transStrings
											+ "||$0.00";
								} else {
									transStrings = transStrings
											+ "||"
											+ trans.getTxnAmt().trim();
								}

								// Runs of whitespace in the user data are collapsed to one space
								// before the emptiness check and before it is appended.
								if (trans.getUserData()
										.replaceAll("\\s+", " ").trim() == null
										|| trans.getUserData()
												.replaceAll("\\s+", " ")
												.trim().isEmpty()) {
									transStrings = transStrings
											+ "|| ";
								} else {
									transStrings = transStrings
											+ "||"
											+ trans.getUserData()
													.replaceAll("\\s+",
															" ").trim();
								}

								if (trans.getALAmt() == null
										|| trans.getALAmt().isEmpty()) {
									transStrings = transStrings
											+ "||$0.00";

								} else {
									transStrings = transStrings
											+ "||"
											+ trans.getALAmt().trim();
								}
							}
						} else {
							// When the card returns no log, the field holds this message instead
							// of records.
							transStrings = "Transactions history not found.";
						}

						Log.i("xxx","transStrings.length" + transStrings.length());
						Log.i("TASK","Transaction" + transStrings);

						Log.i("outStandingAmount","hardcode " + outStandingAmount);
						
						Log.i("cardOutstandingUpdated","cardOutstandingUpdated " + cardOutstandingUpdated);

						// stored card: compare with the saved balance
						if (outStandingAmount != null
								&& isNumeric(outStandingAmount)
								&& Integer.valueOf(outStandingAmount) == 0
								&& cardcount > 0) {
								Log.i("outStandingAmount","in " + outStandingAmount);
								// get to calculate the topup
								try {

									datasource = new NFCDateSource(
											TapCardActivity.this);
									datasource.open();

									String storedBalance = datasource
											.getCardBal(canID);
									datasource.close();

									storedBalance = storedBalance.replace("$", "");
									String PurseBal3 = PurseBal2.replace(
											"$", "");

									Log.i("PurseBal3","PurseBal3 " + PurseBal3);
									Log.i("storedBalance","storedBalance " + storedBalance);
									// Only the whole-number parts are compared. A new balance
									// "$17.40" against a stored "$12.90" gives 17 - 12 = 5, so
									// outStandingAmount becomes "5". A difference of zero or less
									// leaves it at "0".
									int c = (int) Double.parseDouble(PurseBal3)- (int) Double.parseDouble(storedBalance);

									if (c > 0) {
										outStandingAmount = String.valueOf(c);
										Log.i("outStandingAmount","outOutx " + outStandingAmountx);
									}
									
									// Set even when the difference is not positive. Any failure
									// reading or parsing the stored balance clears it instead.
									cardOutstandingUpdated = true;
								} catch (Exception doh) {
									cardOutstandingUpdated = false;
								}
							}
						
						Log.i("outStandingAmount","hardcode2 " + outStandingAmount);
						
						// Saves the new balance before any screen is opened, so the stored balance
						// matches the card.
						updateCardDetailsDB();

						// Top-up is enabled only when the amount is numeric, the update flag is
						// set, and the amount is not positive. "0" gives true and "5" gives false.
						if (outStandingAmount != null
								&& isNumeric(outStandingAmount) && cardOutstandingUpdated) {
							if (Integer.valueOf(outStandingAmount) > 0) {
								enableTopupButton = false;
							} else {
								enableTopupButton = true;
							}
						} else {
							enableTopupButton = false;
						}

						publishProgress(SET_TEXT,
								"Place your ez-link card at the back of your phone");

						// Cancelled on the success path here. On the false returns, the timer is
						// left to onPostExecute.
						killTimer.cancel();
						return true;
					}
				}
			}
		}

		/**
		 * Runs on the UI thread after TaskKiller cancels the task. It stops the timer, closes the
		 * spinner and reports a timeout.
		 */
		@Override
		protected void onCancelled() {
			if (killTimer != null) {
				killTimer.cancel();
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;

			}

			showToastLong("Connection timeout. Please try again later.");

		}

		/**
		 * A false result only stops the timer and closes the spinner. The error text, if any, was
		 * already shown from the background thread.
		 */
		@Override
		protected void onPostExecute(final Boolean result) {
			if (killTimer != null) {
				killTimer.cancel();
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

			if (result) {
				// check if reach max

				if (cardcounttotal >= 10 && cardcount == 0) {

					// With the store full, the user is sent home with a message and this screen
					// closes.
					Intent intentPass = new Intent(TapCardActivity.this,
							HomeActivity.class);
					startActivity(intentPass);
					showToastLong("You have reached the maximum number of cards that can be stored.");
					finish();
				} else {


					if (cardOutstandingUpdated) {
						if (outStandingAmount != null) {
							if (isNumeric(outStandingAmount)
									&& Integer.valueOf(outStandingAmount) > 0) {

								// For a stored card, the top-up message is a toast shown now. For
								// a new card, the text is kept in topUpMsg for the add-card
								// screen.
								if (cardcount > 0) {
									showToastLong("You have topped up $"
											+ outStandingAmount
											+ " previously.\nYour new card balance is $"
											+ PurseBal2.replace("$", "")
											+ ".");
								} else {
									topUpMsg = "You have topped up $"
											+ outStandingAmount
											+ " previously.\nYour new card balance is $"
											+ PurseBal2.replace("$", "")
											+ ".";

								}

								// After the message, the amount is reset to "0", so upDateNext
								// forwards "0" rather than the amount just reported.
								cardOutstandingUpdated = false;
								outStandingAmount = "0";

							} else if (isNumeric(outStandingAmount)
									&& Integer.valueOf(outStandingAmount) == 0
									&& cardcount > 0) {
								showToastShort("Card details updated.");
							}
						}
					} else {
						if (cardcount > 0) {
							showToastShort("Card details updated.");
						}

					}

					upDateNext();
				}

			}

		}

		/**
		 * Only messages tagged with SET_TEXT change tv. This runs on the UI thread for each
		 * publishProgress call.
		 */
		@Override
		protected void onProgressUpdate(String... values) {

			if (values[0].equals(SET_TEXT)) {
				tv.setText(values[1]);
			} 
		}
	}

	// cancels the given task when the timer fires
	class TaskKiller extends TimerTask
	{
		/**
		 * The task to cancel. It is given at construction and the timer runs it once.
		 */
		private AsyncTask<?,?,?> mTask;

		public TaskKiller(AsyncTask<?,?,?> task)
		{
			mTask = task;
		}

		@Override
		public void run()
		{
			// Passing true also interrupts the thread running doInBackground.
			mTask.cancel(true);
		}
	}

	/**
	 * Creates a spinner that cannot be cancelled and stores it in dialog. It is posted to the UI
	 * thread, so it may appear slightly after the caller returns.
	 */
	public void showToast2() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = new ProgressDialog(TapCardActivity.this,
						android.app.AlertDialog.THEME_HOLO_DARK);
				dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
				dialog.setMessage("Scanning...");
				dialog.setTitle("Please hold on to your card");
				dialog.setCancelable(false);
				dialog.show();
			}
		});

	}

	/**
	 * Returns true for anything Double.parseDouble accepts, such as "0" or "12.40". Message
	 * strings such as the one for a rejected card prefix give false.
	 */
	public static boolean isNumeric(String str) {
		boolean bool = true;
		try {
			Double.parseDouble(str);
		}

		catch (NumberFormatException e) {
			bool = false;
		}

		return bool;
	}

	/**
	 * A new card (cardcount 0) goes to AddCardActivity with topUpMsg. A stored card is saved again
	 * and goes to CardDetailsActivity. Both receive the fields filled by the task, and this screen
	 * closes only when it was opened with fromHome "Yes". Any exception is swallowed, and in that
	 * case no screen opens.
	 */
	private void upDateNext() {

		try {

			Intent intentPass = null;
			if (cardcount == 0) {

				intentPass = new Intent(TapCardActivity.this,
						AddCardActivity.class);
				intentPass.putExtra("topUpMsg", topUpMsg);
			} else {

				updateCardDetailsDB();

				intentPass = new Intent(TapCardActivity.this,
						CardDetailsActivity.class);

			}

			intentPass.putExtra("enableTopupButton", enableTopupButton);
			intentPass.putExtra("TransD", transStrings);
			intentPass.putExtra("Can", canID);
			intentPass.putExtra("CardName", cardName);
			intentPass.putExtra("ExpiryDate", expiryDate);
			intentPass.putExtra("PurseBal", PurseBal2);
			intentPass.putExtra("fromTap", "Yes");
			intentPass.putExtra("outStandingAmount", outStandingAmount);
			intentPass.putExtra("ezReload", ezReload);
			intentPass.putExtra("cardStatus", cardStatus);
			Log.i("outStandingAmount", "outStandingAmount: " + outStandingAmount);

			intentPass.putExtra("NRIC", NRIC);
			Log.i("enableTopupButton", "enableTopupButton: "
					+ enableTopupButton);

			startActivity(intentPass);

			if (fromHome != null && fromHome.equals("Yes")) {
				finish();
			}

		} catch (Exception e) {
			e.getMessage();
		}
	}

	private void vibratePhone() {
		Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// A 100 ms vibration confirms each tap before the tag is checked.
		vibe.vibrate(100);
	}
}
