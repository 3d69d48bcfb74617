/*
 * Runs a card-activation step for a contactless card: the screen asks the user to tap the card,
 * then a background task sends the ezlRef from the launching intent to EzlNFCManager.atu, reads
 * the card's details and transaction log, saves them through NFCDateSource and opens
 * ActivateATUStatus_Activity with the outcome. Android pauses an activity before it delivers
 * onNewIntent, so a tap is handled in two steps: onNewIntent stores the IsoDep tag in ConfigTag,
 * and the onResume that follows finds it and starts CardDetailsTask. The task reports through
 * onProgressUpdate, which sets activate_Status and errorMsg, and onPostExecute forwards them. A
 * 24-second timer cancels a stalled task, which then ends in onCancelled instead.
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
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DoActivateATUActivity extends Activity {

	/**
	 * Card-reader singleton from EzlNFCManager.getInstance, set in doInBackground and read again
	 * by checkOutstanding, so it is null until a task has run.
	 */
	private static EzlNFCManager manager;
	private NfcAdapter nfcAdapter;
	NFCForegroundUtil nfcForegroundUtil = null;
	private IntentFilter[] intentFilterArray;
	private PendingIntent pendingIntent;

	private IsoDep isoDepTag;
	private MenuItem soundMenu;
	private TextView tv;

	private static final String SET_TEXT = "set text";

	/**
	 * Static so the last built transaction string outlives the activity instance; it is rebuilt
	 * from empty on each successful log read.
	 */
	private static String transStrings = "";
	private static String NRIC = "";

	private AudioManager mAudioManager;
	private boolean mPhoneIsSilent;

	private String cardStatus;
	private String canID;
	private String expiryDate;
	private String cardName;
	private String PurseBal;

	private String ezReload;
	String errorMsg = "";
	/**
	 * Set only by onProgressUpdate to "successful" or "unsuccessful" and passed as the Status
	 * extra to the status screen.
	 */
	String activate_Status = "";
	public String ezlRef;
	private boolean cardExpired = true;
	private boolean enableTopupButton = false;

	private String outStandingAmount;
	private boolean cardOutstandingUpdated = false;

	private boolean enableOutstandingTopupButton = false;

	private int cardcounttotal;
	private int totalAccountCounts;

	private Button soundButton;

	private Button homeButton;
	private Button infoButton;

	private CardDetailsTask task = null;

	public void goInfo() {
		Intent intentPass = new Intent(this, InformationActivity.class);
		startActivity(intentPass);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.not_home_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Sets the menu icon from mPhoneIsSilent, so checkIfPhoneIsSilent must have run first and
	 * soundMenu must already be assigned.
	 */
	private void checkSound() {
		if (mPhoneIsSilent) {
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
		} else {
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
		}
	}

	/**
	 * Ringer mode 2 is AudioManager.RINGER_MODE_NORMAL and 0 is RINGER_MODE_SILENT; the flag flips
	 * with the mode so the icon and later toggles stay in step.
	 */
	private void toggleSound() {
		if (mPhoneIsSilent) {
			mAudioManager.setRingerMode(2);
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
			mPhoneIsSilent = false;

		} else {
			mAudioManager.setRingerMode(0);
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
			mPhoneIsSilent = true;

		}
		toggleUi();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		switch (item.getItemId()) {

		case R.id.action_qr:
			Intent intent = new Intent(this, QrScannerActivity.class);
			startActivity(intent);
			break;
		case R.id.action_message:
			Intent intent2 = new Intent(this, MessageListValueActivity.class);
			startActivity(intent2);
			break;
		case R.id.action_information:
			goInfo();
			break;
		case R.id.action_setting:
			Intent intent3 = new Intent(this, SettingActivity.class);
			startActivity(intent3);
			break;
		case R.id.action_home:
			Intent i = new Intent(this, HomeActivity.class);
			startActivity(i);
			break;
		default:
			processed = super.onOptionsItemSelected(item);
			break;
		}
		return processed;
	}

	/**
	 * Only RINGER_MODE_SILENT counts as silent; vibrate mode leaves mPhoneIsSilent false.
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

	/**
	 * Checks only that the database file exists in the app's databases directory; any exception
	 * while resolving the path yields false.
	 */
	public boolean checkIfDBExists(String dbName) {
		boolean dbExist = false;
		try {
			// Get the path for the application's DB in its databases directory
			File database = getApplicationContext().getDatabasePath(dbName);

			if (database.exists()) {
				dbExist = true;
			}
		} catch (Exception er) {
		}
		return dbExist;
	}

	/**
	 * True only when the database file exists and NFCDateSource reports a nonzero account count;
	 * the count is also kept in totalAccountCounts, and any failure yields false.
	 */
	public boolean checkIfUserExists(String dbName) {
		boolean userExist = false;
		try {
			if (checkIfDBExists(dbName)) {
				datasource = new NFCDateSource(this);
				datasource.open();
				totalAccountCounts = datasource.getAccountCounts();
				datasource.close();
				if (totalAccountCounts != 0) {
					userExist = true;
				}
			}
		} catch (Exception er) {
		}
		return userExist;
	}

	String topupCANID, topUpPage = "No", fromHome, ActivityType, appName;
	String Can;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tap_card_new);

		appName = getResources().getString(R.string.app_name);

		// getExtras() must be non-null here, so the launching intent has to carry extras such as
		// ezlRef, which the task later passes to manager.atu.
		ezlRef = getIntent().getExtras().getString("ezlRef");
		Can = getIntent().getExtras().getString("Can");
		errorMsg = getIntent().getStringExtra("NFCMExceptionMsg");

		try {
			// Reflection clears ViewConfiguration's sHasPermanentMenuKey so the platform reports
			// no hardware menu key and the action bar shows its overflow menu; failures are
			// ignored.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}

			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}

		} catch (Exception ex) {
		}

		// The NFC adapter below is fetched only if this value reads back non-null from
		// SharedValue.
		SharedValue.setValue(DoActivateATUActivity.this, "testKey", "321");
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		checkIfPhoneIsSilent();
		setButtonClickListener();

		tv = (TextView) findViewById(R.id.tap_cardtitle);
		tv.setText("Place your ez-link card at the back of your phone");

		if (SharedValue.getValue(DoActivateATUActivity.this, "testKey") != null) {
			nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		}

		// FLAG_ACTIVITY_SINGLE_TOP makes a tag dispatch come back to this same instance through
		// onNewIntent instead of starting a new copy.
		pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass())
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		intentFilterArray = new IntentFilter[] { new IntentFilter(
				NfcAdapter.ACTION_TECH_DISCOVERED) };
		nfcForegroundUtil = new NFCForegroundUtil(this);

		Intent intentPass = getIntent();
		fromHome = intentPass.getStringExtra("fromHome");
		topupCANID = intentPass.getStringExtra("topupCANID");
		topUpPage = intentPass.getStringExtra("topUpPage");
		cardName = intentPass.getStringExtra("cardName");
		NRIC = intentPass.getStringExtra("NRIC");
		ActivityType = intentPass.getStringExtra("ActivityType");
		showWelcome = intentPass.getStringExtra("showWelcome");

		// The account name from the database replaces any cardName extra, so the greeting uses the
		// stored name.
		datasource = new NFCDateSource(this);
		datasource.open();
		cardName = datasource.getAccountName();
		datasource.close();

		// A null activity type is replaced with a fixed string, so the field is never null after
		// onCreate.
		if (ActivityType == null)
			ActivityType = "asd";

		homeButton = (Button) findViewById(R.id.homeButton);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Returns to the screen below only when the caller passed fromHome "Yes"; in every
				// other case, including a missing extra, it opens HomeActivity on top.
				if (fromHome != null) {
					if (fromHome.equals("Yes")) {
						finish();
					} else {
						Intent i = new Intent(DoActivateATUActivity.this,
								HomeActivity.class);
						startActivity(i);
					}
				} else {
					Intent i = new Intent(DoActivateATUActivity.this,
							HomeActivity.class);
					startActivity(i);
				}
			}

		});

		infoButton = (Button) findViewById(R.id.infoButton);
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intentPass = new Intent(DoActivateATUActivity.this,
						InformationActivity.class);
				startActivity(intentPass);

			}

		});

	}

	@Override
	public void onBackPressed() { // finish current activity
		finish();
	}

	private void setButtonClickListener() {

		soundButton = (Button) findViewById(R.id.soundButton);

		soundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same ringer switch as toggleSound but without touching the menu icon, so it
				// works before the options menu exists.
				if (mPhoneIsSilent) {
					mAudioManager.setRingerMode(2);

					mPhoneIsSilent = false;

				} else {
					mAudioManager.setRingerMode(0);

					mPhoneIsSilent = true;

				}
				toggleUi();
			}
		});

	}

	/**
	 * Shown from onResume when NFC is off; API 16 and later open the NFC settings page directly,
	 * and older versions open wireless settings.
	 */
	private void checkNFCMsg() {
		new AlertDialog.Builder(this)

				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("NFC is not activated.")
				.setMessage("Please turn on NFC to use " + appName + ".")

				.setNegativeButton(R.string.nfc_settings,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if (android.os.Build.VERSION.SDK_INT >= 16) {
									startActivity(new Intent(
											android.provider.Settings.ACTION_NFC_SETTINGS));
								} else {
									startActivity(new Intent(
											android.provider.Settings.ACTION_WIRELESS_SETTINGS));
								}
							}
						}).show();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the stored tag on pause makes a later resume start a task only for a card
		// tapped after that point.
		if (isoDepTag != null) {
			isoDepTag = null;
			ConfigTag.removeIsoDepTag();
		}
		// Foreground dispatch may only be active while the activity is in the foreground, so it is
		// turned off here and turned on again at the end of onResume.
		nfcForegroundUtil.disableForeground();
	}

	String showWelcome, showWelcomex;
	private TextView welcome_user_title;

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("Online TapCard onResume");
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
		}
		try {
			String welcomeTest = null;
			// A stored showWelcome value is used once and then overwritten with "No", so the
			// greeting shows on the first resume and is hidden on later ones; with no stored value
			// the greeting is shown.
			if (SharedValue.getValue(this, "showWelcome") != null) {
				welcomeTest = SharedValue.getValue(this, "showWelcome");
				SharedValue.setValue(this, "showWelcome", "No");
			} else {
				welcomeTest = "Yes";
				String greeting = "Welcome back, " + cardName + "!";
				welcome_user_title = (TextView) findViewById(R.id.welcome_user_title);
				welcome_user_title.setText(Html.fromHtml(greeting));
			}

			if (welcomeTest != null) {
				if (welcomeTest.equals("Yes")) {
					String greeting = "Welcome back, " + cardName + "!";
					welcome_user_title = (TextView) findViewById(R.id.welcome_user_title);
					welcome_user_title.setText(Html.fromHtml(greeting));

				} else {
					welcome_user_title = (TextView) findViewById(R.id.welcome_user_title);
					welcome_user_title.setVisibility(View.GONE);
				}
			} else {
				welcome_user_title = (TextView) findViewById(R.id.welcome_user_title);
				welcome_user_title.setVisibility(View.GONE);
			}
		} catch (Exception er) {
			String greeting = "Welcome back " + cardName + "!";
			welcome_user_title = (TextView) findViewById(R.id.welcome_user_title);
			welcome_user_title.setText(Html.fromHtml(greeting));
		}

		// A showWelcome extra of "No" hides the greeting whatever the stored value decided.
		if (showWelcome != null) {
			if (showWelcome.equals("No")) {

				welcome_user_title = (TextView) findViewById(R.id.welcome_user_title);
				welcome_user_title.setVisibility(View.GONE);

			}
		}

		invalidateOptionsMenu();

		cardOutstandingUpdated = false;

		tv = (TextView) findViewById(R.id.tap_cardtitle);

		// With NFC off the user gets a message and the settings dialog; otherwise a tag left in
		// ConfigTag by onNewIntent starts the task.
		if (!nfcForegroundUtil.getNfc().isEnabled()) {
			tv.setText("Please turn on NFC to use " + appName + ".");
			checkNFCMsg();
		} else {
			try {
				tv.setText("Place your ez-link card at the back of your phone");
				isoDepTag = ConfigTag.getIsoDepTag();
				if (isoDepTag != null) {
					startTask();
				} else {
					tv.setText("Place your ez-link card at the back of your phone");
				}

			} catch (Exception er) {
				tv.setText("Place your ez-link card at the back of your phone");
			}
		}

		checkIfPhoneIsSilent();

		// Enabled even when NFC is off, so tapping works as soon as the user turns NFC on and
		// comes back.
		nfcForegroundUtil.enableForeground();

	}

	/**
	 * On HONEYCOMB and later the task goes to the thread pool, because plain execute() there would
	 * queue it behind any other AsyncTask on the serial executor.
	 */
	private void startTask() {
		tv.setText("Place your ez-link card at the back of your phone");
		task = new CardDetailsTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}

	/**
	 * Stores the tag for the onResume that follows instead of starting the task here; a tag
	 * without ISO-DEP support gets an error message with its text colored red.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		vibratePhone();
		tv.setText("Place your ez-link card at the back of your phone");
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		String errorL = "This is not an EZ-Link card";
		if (tag != null) {
			if (NfcDispatchInfo.isIsoDepTag(tag)) {
				isoDepTag = IsoDep.get(tag);
				ConfigTag.setIsoDepTag(isoDepTag, getApplicationContext());
			} else {
				Spannable wordtoSpan = new SpannableString("Error: " + errorL
						+ "\nPlace your ez-link card at the back of your phone");
				// "Error: " is 7 characters, so the span starts at 7; for the 27-character message
				// it covers 7 to 34, coloring only the message text.
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 7,
						7 + errorL.toString().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(wordtoSpan);
			}
		}
	}

	/**
	 * Cancels the given task with interrupt when the timer fires, which routes the task to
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

	private class CardDetailsTask extends AsyncTask<String, String, Boolean> {

		private static final String SET_TEXT = "set text";
		private static final String ADD_TEXT = "add text";

		/**
		 * Dismisses any leftover progress dialog before showing a new one, so only one dialog is
		 * stored in the dialog field at a time.
		 */
		@Override
		protected void onPreExecute() {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}

			try {
				showToast2();
			} catch (Exception er) {
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// This first update always marks the status unsuccessful; only the later success
			// message, processed after it in order, switches it to successful.
			publishProgress(SET_TEXT,
					"Place your ez-link card at the back of your phone");

			Timer timer = new Timer();
			// Fires after 24000 ms (24 seconds) unless the finally block cancels the timer first.
			timer.schedule(new TaskKiller(CardDetailsTask.this), 24000);

			manager = EzlNFCManager.getInstance();
			CardDetails cd = null;

			java.util.Date now;
			String todayDate;
			Log.i("ARN", ezlRef);
			try {

				// Activate ez-link card
				manager.atu(ezlRef);
				Log.i("loyalty activity", "activate completed");
				publishProgress(SET_TEXT,
						"Congratulations! \n\n Activation is successful. ");
				cd = manager.cardDetails();
				// A null result ends the task as a failure and drops the stored tag, so the next
				// resume does not reuse it.
				if (cd == null) {
					if (isoDepTag != null) {
						isoDepTag = null;
						ConfigTag.removeIsoDepTag();
					}
					return false;
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
							Locale.ENGLISH);
					SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy",
							Locale.ENGLISH);
					now = new java.util.Date();
					todayDate = sdf.format(now);

					canID = cd.getCan();
					expiryDate = cd.getExpiryDate();
					PurseBal = cd.getPurseBal();
					ezReload = cd.getAutoloadStatus();
					cardStatus = cd.getCardStatus();

					sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

					// Get Transaction history
					CardDetails txnLog;
					try {
						txnLog = manager.getTxnLog();
					} catch (final NFCMException e1) {
						if (isoDepTag != null) {
							isoDepTag = null;
							ConfigTag.removeIsoDepTag();
						}
						runOnUiThread(new Runnable() {
							public void run() {
								Spannable wordtoSpan = new SpannableString(
										"Error: "
												+ ErrorcodeHandlerNFC
														.translateCode(e1
																.getErrorCode())
												+ "\nPlace your ez-link card at the back of your phone");
								wordtoSpan
										.setSpan(
												new ForegroundColorSpan(
														Color.RED),
												7,
												7 + ErrorcodeHandlerNFC
														.translateCode(
																e1.getErrorCode())
														.length(),
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								tv.setText(wordtoSpan);

							}
						});
						return false;
					}

					// Each transaction adds ".Array-" plus five fields joined by "||": date-time,
					// type, amount, user data and autoload amount; for example type "BUS", amount
					// "$1.20", blank user data and a null autoload amount give
					// ".Array-<datetime>||BUS||$1.20|| ||$0.00".
					Transaction[] txns = txnLog.getTxnLog();
					DoActivateATUActivity.transStrings = "";

					if (txns != null) {
						for (int i = 0; i < txns.length; i++) {
							Transaction txn2 = txns[i];
							transStrings += ".Array-"
									+ txn2.getTxnDatetime().trim();
							transStrings += "||" + txn2.getTxnType().trim();

							if (txn2.getALAmt() != null && txn2.getALAmt().contains("N.A")) {
							}
							// A missing or empty amount becomes "$0.00", so every record keeps all
							// five fields.
							if (txn2.getTxnAmt() == null
									|| txn2.getTxnAmt().isEmpty()) {
								transStrings += "||$0.00";
							} else {
								transStrings += "||" + txn2.getTxnAmt().trim();
							}
							// Runs of whitespace in the user data collapse to one space; blank
							// data becomes a single space so the field is not empty.
							if (txn2.getUserData()
									.replaceAll("\\s+", " ").trim() == null
									|| txn2.getUserData()
											.replaceAll("\\s+", " ").trim()
											.isEmpty()) {
								transStrings += "|| ";
							} else {
								transStrings += "||"
										+ txn2.getUserData()
												.replaceAll("\\s+", " ").trim();
							}
							if (txn2.getALAmt() == null
									|| txn2.getALAmt().isEmpty()) {
								transStrings += "||$0.00";
							} else {
								transStrings += "||" + txn2.getALAmt().trim();
							}
						}
					} else {
						transStrings = "Transactions history not found.";
					}
				}
				// The tag is released once the card has been read, so a resume does not activate
				// the same tap twice.
				isoDepTag = null;
				ConfigTag.removeIsoDepTag();

				timer.cancel();
				return true;

			} catch (NFCMException e) {
				e.printStackTrace();
				try {
					cd = manager.cardDetails();
				} catch (NFCMException e1) {
					e1.printStackTrace();
				}
				if (cd == null) {
					if (isoDepTag != null) {
						isoDepTag = null;
						ConfigTag.removeIsoDepTag();
					}
					// The manager's description for the activation error code becomes errorMsg
					// through onProgressUpdate.
					publishProgress(SET_TEXT, e.getDesc(e.getErrorCode()));
					return false;
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
							Locale.ENGLISH);
					SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy",
							Locale.ENGLISH);
					now = new java.util.Date();
					todayDate = sdf.format(now);

					canID = cd.getCan();
					expiryDate = cd.getExpiryDate();
					PurseBal = cd.getPurseBal();
					ezReload = cd.getAutoloadStatus();
					cardStatus = cd.getCardStatus();

					sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

					// Get Transaction history
					CardDetails txnLog;
					try {
						txnLog = manager.getTxnLog();
					} catch (final NFCMException e1) {
						if (isoDepTag != null) {
							isoDepTag = null;
							ConfigTag.removeIsoDepTag();
						}
						runOnUiThread(new Runnable() {
							public void run() {
								Spannable wordtoSpan = new SpannableString(
										"Error: "
												+ ErrorcodeHandlerNFC
														.translateCode(e1
																.getErrorCode())
												+ "\nPlace your ez-link card at the back of your phone");
								wordtoSpan
										.setSpan(
												new ForegroundColorSpan(
														Color.RED),
												7,
												7 + ErrorcodeHandlerNFC
														.translateCode(
																e1.getErrorCode())
														.length(),
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								tv.setText(wordtoSpan);

							}
						});
						return false;
					}

					Transaction[] txns = txnLog.getTxnLog();
					DoActivateATUActivity.transStrings = "";

					if (txns != null) {
						for (int i = 0; i < txns.length; i++) {
							Transaction txn2 = txns[i];
							transStrings += ".Array-"
									+ txn2.getTxnDatetime().trim();
							transStrings += "||" + txn2.getTxnType().trim();

							if (txn2.getALAmt() != null && txn2.getALAmt().contains("N.A")) {
							}
							if (txn2.getTxnAmt() == null
									|| txn2.getTxnAmt().isEmpty()) {
								transStrings += "||$0.00";
							} else {
								transStrings += "||" + txn2.getTxnAmt().trim();
							}
							if (txn2.getUserData()
									.replaceAll("\\s+", " ").trim() == null
									|| txn2.getUserData()
											.replaceAll("\\s+", " ").trim()
											.isEmpty()) {
								transStrings += "|| ";
							} else {
								transStrings += "||"
										+ txn2.getUserData()
												.replaceAll("\\s+", " ").trim();
							}
							if (txn2.getALAmt() == null
									|| txn2.getALAmt().isEmpty()) {
								transStrings += "||$0.00";
							} else {
								transStrings += "||" + txn2.getALAmt().trim();
							}
						}
					} else {
						transStrings = "Transactions history not found.";
					}
				}
				System.out.println("Trans" + transStrings);
				isoDepTag = null;
				ConfigTag.removeIsoDepTag();
				// Always ends the error path as a failure with the activation error as the
				// message, even if the card details and log were read.
				publishProgress(SET_TEXT, e.getDesc(e.getErrorCode()));
				return false;

			} finally {
				// Cancelling the timer in every exit path keeps TaskKiller from cancelling a task
				// that has already finished.
				timer.cancel();
			}

		}

		@Override
		protected void onCancelled() {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}
			showToastLong("Connection timeout. Please try again later.");
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}

			// The database write comes before the intent is built because it also reloads cardName
			// for canID.
			updateCardDetailsDB();

			System.out.println("cardName" + cardName);
			System.out.println("CanID" + canID);
			System.out.println("ezReload" + ezReload);
			System.out.println("cardStatus" + cardStatus);
			System.out.println("expiryDate" + expiryDate);
			System.out.println("PurseBal" + PurseBal);

			Intent i = new Intent(DoActivateATUActivity.this,
					ActivateATUStatus_Activity.class);

			i.putExtra("Status", activate_Status);
			i.putExtra("errorMessage", errorMsg);
			i.putExtra("CanID", canID);
			i.putExtra("cardName", cardName);
			i.putExtra("ExpiryDate", expiryDate);
			i.putExtra("PurseBal", PurseBal);
			i.putExtra("ezReload", ezReload);
			i.putExtra("cardStatus", cardStatus);
			i.putExtra("TransD", transStrings);
			// enableTopupButton is passed as its initial false, since nothing shown here sets it.
			i.putExtra("enableTopupButton", enableTopupButton);

			startActivity(i);

		}

		@Override
		protected void onProgressUpdate(String... params) {

			// Only an exact match with the success text counts; any other message, including the
			// tap prompt, is stored as the error text.
			if (params[1]
					.equals("Congratulations! \n\n Activation is successful. ")) {
				activate_Status = "successful";
				errorMsg = "no error";

			} else {
				activate_Status = "unsuccessful";
				errorMsg = params[1];
			}
		}
	}

	/**
	 * Posts to the UI thread so it can be called from any thread; it pads and enlarges the first
	 * child of the toast's view, which it expects to be the message TextView.
	 */
	public void showToastLong(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), msg,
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
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), msg,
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
	 * Returns the outstanding amount in whole units by integer division of the card value by 100,
	 * so "1250" gives "12"; without a connection, or on a card error, the returned text is an
	 * error message instead.
	 */
	private String checkOutstanding() {
		String outStanding_;
		if (NetworkUtil.getConnectivityStatusString(this) != null) {
			if (!NetworkUtil.getConnectivityStatusString(this).equals(
					NetworkUtil.TYPE_NOT_CONNECTED_MSG)) {
				try {
					outStanding_ = ""
							+ (Integer.valueOf(manager.getOutstandingAmt()) / 100);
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
	 * Shared by showToast2, which creates it on the UI thread, and the task callbacks that dismiss
	 * it and set it back to null.
	 */
	ProgressDialog dialog;

	/**
	 * Non-cancelable spinner shown while the card is read; it stays until onPostExecute or
	 * onCancelled dismisses it.
	 */
	public void showToast2() {
		runOnUiThread(new Runnable() {
			public void run() {
				dialog = new ProgressDialog(DoActivateATUActivity.this,
						AlertDialog.THEME_HOLO_DARK);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // Set
																		// Progress
																		// Dialog
																		// Style
				dialog.setMessage("Scanning...");
				dialog.setTitle("Please hold on to your card");
				dialog.setCancelable(false);
				dialog.show();

			}
		});

	}

	NFCDateSource datasource;

	/**
	 * Accepts any text Double.parseDouble can parse, such as "12.5" or "1e3"; text that raises
	 * NumberFormatException gives false.
	 */
	public static boolean isNumeric(String str) {
		try {
			double d = Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * Writes the values from the last read plus a timestamp such as "dd MMM yyyy, hh:mma" (12-hour
	 * clock with AM or PM), then reloads the card name for that CAN; any failure is ignored, so
	 * the status screen still opens.
	 */
	private void updateCardDetailsDB() {

		try {
			Calendar cal = Calendar.getInstance();
			cal.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, hh:mma",
					Locale.ENGLISH);
			String lastUpdate = sdf.format(cal.getTime());

			datasource = new NFCDateSource(this);
			datasource.open();
			datasource.updateCardAll(canID, PurseBal, expiryDate, lastUpdate,
					cardStatus, ezReload, transStrings);

			cardName = datasource.getCardname(canID);
			datasource.close();

		} catch (Exception er) {
		}
	}

	/**
	 * Gives a 100 ms buzz as feedback that a tap was detected.
	 */
	private void vibratePhone() {
		Vibrator vibe = (Vibrator) this
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibe.vibrate(100);
	}

}
