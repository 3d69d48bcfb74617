/*
 * Reads a contactless card over NFC while this screen is in front, looks up any pending online
 * top-up amount, writes that amount onto the card, saves the refreshed card details locally and
 * opens the next screen. onNewIntent stores a tapped IsoDep tag through ConfigTag, and onResume
 * picks it up and starts CardDetailsTask. The task's background step reads the card through the
 * EzlNFCManager instance, fetches the outstanding amount, re-reads the card, builds the
 * transaction string and saves everything with NFCDateSource; onPostExecute then shows toasts and
 * calls upDateNext, which picks the target activity and passes the results as extras. The task and
 * the routing share many instance fields (canID, PurseBal2, outStandingAmount, cardcount,
 * cardOutstandingUpdated), so the background step must fill them before onPostExecute reads them.
 * onPause clears the stored tag and stops foreground dispatch, so a tag is handled only while this
 * screen is resumed.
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
import android.content.res.Resources;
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

public class TapCardOnlineActivity extends Activity {

	/**
	 * Static, so every instance of this screen shares the one manager; doInBackground assigns it
	 * before checkOutstanding uses it, so checkOutstanding only works once a read has started.
	 */
	private static EzlNFCManager manager;

	/**
	 * Created in onCreate; onResume enables foreground dispatch through it as its last step,
	 * onPause disables it, and its getNfc() adapter decides whether NFC is switched on.
	 */
	NFCForegroundUtil nfcForegroundUtil = null;
	/**
	 * Replaced by a new CardDetailsTask on every startTask call; an AsyncTask instance can run
	 * only once.
	 */
	private CardDetailsTask task = null;

	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilterArray;
	/**
	 * Spinner created by showToast2 on the UI thread; onPreExecute, onPostExecute and onCancelled
	 * each dismiss it and set it to null so a stale spinner never stays on screen.
	 */
	ProgressDialog dialog;

	/**
	 * Set by onNewIntent or taken from ConfigTag in onResume; every failed read and onPause clear
	 * it together with ConfigTag.removeIsoDepTag so the same tag is not read again on the next
	 * resume.
	 */
	private IsoDep isoDepTag;
	private String appName;
	private Button homeButton;
	private Button infoButton;
	private Button soundButton;
	private MenuItem soundMenu;

	/**
	 * Marker passed as the first publishProgress value; onProgressUpdate changes the title only
	 * when the first value equals it.
	 */
	private static final String SET_TEXT = "set text";
	private TextView tv;
	NFCDateSource datasource;
	private String topUpMsg;
	/**
	 * The "No" default lasts only until onCreate copies the "topUpPage" extra, which may be null,
	 * so upDateNext tests it for null.
	 */
	private String topUpPage = "No";

	private TextView welcome_user_title;
	private String fromHome;
	private String topupCANID;
	private String cardName;
	private String cardStatus;
	private String ezReload;
	private String PurseBal;
	private boolean cardExpired = true;
	/**
	 * Written by checkIfUserExists as a side effect of its lookup.
	 */
	private int totalAccountCounts;
	private String canID;
	/**
	 * Computed at the end of doInBackground: true only when the outstanding amount is numeric, the
	 * card was refreshed, and the amount is zero or less.
	 */
	private boolean enableTopupButton = false;
	private String expiryDate;
	/**
	 * Becomes true after manager.update writes a top-up onto the card or after the stored-balance
	 * comparison succeeds; reset in onResume and at the start of each read.
	 */
	private boolean cardOutstandingUpdated = false;
	/**
	 * Balance passed on and saved: taken from the re-read card, from the first read, or estimated
	 * from the first read plus the outstanding amount.
	 */
	private String PurseBal2;
	/**
	 * Holds either a whole-number amount such as "15" or a message text from checkOutstanding or
	 * the fallback branches; isNumeric tells the two apart throughout.
	 */
	private String outStandingAmount;
	private String ActivityType;
	private String showWelcomex;
	private boolean enableOutstandingTopupButton = false;

	TapCardOnlineActivity activity = this;
	/**
	 * Static, so the last serialized transaction log outlives the instance that built it; cleared
	 * at the start of each log pass.
	 */
	private static String transStrings = "";
	private static String NRIC = "";

	/**
	 * Total stored cards; with cardcount it enforces the limit of 10 stored cards in
	 * doInBackground and onPostExecute.
	 */
	private int cardcounttotal;
	private String showWelcome;
	/**
	 * Number of stored rows whose CAN equals the card just read; zero means a new card, which
	 * routes to AddCardActivity.
	 */
	private int cardcount;
	private Button checkCardDetailBtn;

	/**
	 * Opens the information screen; the information menu item calls it.
	 */
	public void goInfo() {
		Intent intentPass = new Intent(this, InformationActivity.class);
		this.startActivity(intentPass);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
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
	 * Flips the device ringer between normal and silent from the cached mPhoneIsSilent flag, keeps
	 * the flag in step and swaps the menu icon to match.
	 */
	private void toggleSound() {
		if (mPhoneIsSilent) {
			// When phone in silent is mode, change ringer mode to normal so
			// that there can be sound.

			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
			mPhoneIsSilent = false;

		} else {
			// When phone in normal mode, change ringer mode to silent so that
			// there will be no sound.

			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
			mPhoneIsSilent = true;
		}
		toggleUi();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled item starts its screen and returns true; unknown ids fall through to the
		// superclass result.
		switch (item.getItemId()) {
		case R.id.action_qr:
			Intent intent = new Intent(this, QrScannerActivity.class);
			startActivity(intent);
			break;
		case R.id.action_message:
			Intent intent3 = new Intent(this, MessageListValueActivity.class);
			startActivity(intent3);
			break;
		case (R.id.action_information):
			goInfo();
			break;

		case R.id.action_setting:
			Intent intent2 = new Intent(this, SettingActivity.class);
			startActivity(intent2);
			break;

		case R.id.action_home:
			Intent intentHome2 = new Intent(this, HomeActivity.class);
			this.startActivity(intentHome2);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Caches whether the ringer is silent; vibrate mode counts as not silent, so
	 * RINGER_MODE_VIBRATE gives false.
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
	 * Returns false when the database file is absent or when resolving its path throws.
	 */
	public boolean checkIfDBExists(String dbName) {
		boolean dbExists = false;
		try {
			File dbFile = this.getApplicationContext().getDatabasePath(dbName);
			dbExists = dbFile.exists();

		} catch (Exception e) {

		}

		return dbExists;
	}

	/**
	 * True only when the database file exists and it holds at least one account; any exception
	 * yields false, and totalAccountCounts keeps the last count read.
	 */
	public boolean checkIfUserExists(String dbName) {
		boolean status = false;

		try {
			if (checkIfDBExists(dbName) == true) {
				datasource = new NFCDateSource(this);
				datasource.open();
				totalAccountCounts = datasource.getAccountCounts();
				datasource.close();
				if (totalAccountCounts != 0) {
					status = true;
				}
			}
		} catch (Exception e) {

		}

		return status;
	}

	/**
	 * Fetched in onCreate before the first ringer check; the sound button and ringer methods all
	 * go through it.
	 */
	private AudioManager mAudioManager;
	private boolean mPhoneIsSilent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tap_card_new);

		Resources resources = this.getResources();
		appName = resources.getString(R.string.app_name);

		// Reflection sets the hidden sHasPermanentMenuKey flag of ViewConfiguration to false so
		// the action bar shows its overflow menu even on devices with a hardware menu key; any
		// reflection failure is swallowed.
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

		} catch (Exception ex) {
		}

		SharedValue.setValue(this, "testKey", "321");

		// The ringer state is cached before the sound button listener is attached, because the
		// listener decides its action from mPhoneIsSilent.
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		checkIfPhoneIsSilent();
		setButtonClickListener();

		tv = (TextView) findViewById(R.id.tap_cardtitle);
		tv.setText("Place your ez-link card at the back of your phone");

		/* init NFC adapter */
		if (SharedValue.getValue(this, "testKey") != null) {
			nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		}
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		intentFilterArray = new IntentFilter[] { new IntentFilter(
				NfcAdapter.ACTION_TECH_DISCOVERED) };

		/* Init register nfc forground utils */
		nfcForegroundUtil = new NFCForegroundUtil(this);

		// Any of these extras may be null; later code checks fromHome, topUpPage and showWelcome
		// for null before comparing.
		Intent intentPass = getIntent();

		fromHome = intentPass.getStringExtra("fromHome");
		topupCANID = intentPass.getStringExtra("topupCANID");
		topUpPage = intentPass.getStringExtra("topUpPage");
		cardName = intentPass.getStringExtra("cardName");
		NRIC = intentPass.getStringExtra("NRIC");
		ActivityType = intentPass.getStringExtra("ActivityType");
		showWelcome = intentPass.getStringExtra("showWelcome");

		// The name from the intent is overwritten by the account name stored in the database.
		datasource = new NFCDateSource(this);
		datasource.open();
		cardName = datasource.getAccountName();
		datasource.close();

		// After this, ActivityType is never null.
		if (ActivityType == null) {
			ActivityType = "asd";
		}

		homeButton = (Button) findViewById(R.id.homeButton);
		// Opened from home ("Yes") it simply finishes back to that screen; any other value, or
		// none, starts HomeActivity instead.
		homeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fromHome != null) {
					if (fromHome.equals("Yes")) {
						finish();
					} else {
						Intent intent = new Intent(TapCardOnlineActivity.this,
								HomeActivity.class);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(TapCardOnlineActivity.this,
							HomeActivity.class);
					startActivity(intent);
				}
			}
		});

		infoButton = (Button) findViewById(R.id.infoButton);
		infoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentPass = new Intent(TapCardOnlineActivity.this,
						InformationActivity.class);
				startActivity(intentPass);
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Leaves the screen directly with finish().
		finish();
	}

	/**
	 * Same ringer toggle as toggleSound, driven by the on-screen button and without touching the
	 * menu icon.
	 */
	private void setButtonClickListener() {
		soundButton = (Button) findViewById(R.id.soundButton);
		soundButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPhoneIsSilent) {
					// When phone in silent is mode, change ringer mode to
					// normal so
					// that there can be sound.

					mAudioManager
							.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

					mPhoneIsSilent = false;

				} else {
					// When phone in normal mode, change ringer mode to silent
					// so that
					// there will be no sound.

					mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

					mPhoneIsSilent = true;
				}
				toggleUi();
			}
		});
	}

	/*
	 * check NFC message
	 */
	private void checkNFCMsg() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("NFC is not activated.")
				.setMessage("Please turn on NFC to use " + appName + ".")
				.setNegativeButton(R.string.nfc_settings,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Move to NFC settings, or wireless
								// settings on older versions
								if (Build.VERSION.SDK_INT >= 16) {
									startActivity(new Intent(
											Settings.ACTION_NFC_SETTINGS));
								} else
									startActivity(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS));
							}
						}).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isoDepTag != null) {
			isoDepTag = null;
			ConfigTag.removeIsoDepTag();
		}
		nfcForegroundUtil.disableForeground();

	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("Online TapCard onResume");

		boolean exitApp = getIntent().getBooleanExtra("EXIT", false);
		// finish() only schedules the close; the remaining steps of this method still run.
		if (exitApp == true) {
			finish();
		}

		String welcomeTest = null;

		// The "showWelcome" shared value is read once and then set to "No": with "Yes" the
		// greeting shows on this resume and is hidden on later ones; with the key absent the
		// greeting is shown built from cardName.
		try {
			if (SharedValue.getValue(this, "showWelcome") != null) {
				welcomeTest = SharedValue.getValue(this, "showWelcome");
				SharedValue.setValue(this, "showWelcome", "No");
			} else {
				final String greeting = "Welcome back, " + cardName + "!";
				welcome_user_title = (TextView) findViewById(R.id.welcome_user_title);
				welcome_user_title.setText(Html.fromHtml(greeting));
			}

			if (welcomeTest != null) {
				if (welcomeTest.equals("Yes")) {
					final String greeting = "Welcome back, " + cardName + "!";
					welcome_user_title = (TextView) findViewById(R.id.welcome_user_title);
					welcome_user_title.setText(Html.fromHtml(greeting));
				} else {
					welcome_user_title = (TextView) findViewById(R.id.welcome_user_title);
					welcome_user_title.setVisibility(View.GONE);
				}
			} else {
				welcome_user_title = (TextView) findViewById(R.id.welcome_user_title);
				welcome_user_title.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			final String greeting = "Welcome back " + cardName + "!";
			welcome_user_title = (TextView) findViewById(R.id.welcome_user_title);
			welcome_user_title.setText(Html.fromHtml(greeting));
		}

		// A "No" extra from the intent hides the greeting whatever the shared value said.
		if (showWelcome != null) {
			if (showWelcome.equals("No")) {
				welcome_user_title = (TextView) findViewById(R.id.welcome_user_title);
				welcome_user_title.setVisibility(View.GONE);
			}
		}
		// Rebuilds the options menu so onCreateOptionsMenu runs again.
		invalidateOptionsMenu();

		cardOutstandingUpdated = false;
		tv = (TextView) findViewById(R.id.tap_cardtitle);

		// When NFC is off the user is sent to the settings dialog; otherwise a tag stored by
		// onNewIntent, which Android delivers before onResume, starts a read here.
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
			} catch (Exception e) {
				tv.setText("Place your ez-link card at the back of your phone");
			}

		}
		// Re-reads the ringer state in case it changed while the screen was hidden.
		checkIfPhoneIsSilent();

		nfcForegroundUtil.enableForeground();
	}

	/**
	 * On API 11 and above the task runs on the thread pool so it does not queue behind other
	 * AsyncTasks on the serial executor.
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

	/* Cancels the given task when the timer fires */
	class TaskKiller extends TimerTask {
		private AsyncTask<?, ?, ?> mTask;

		public TaskKiller(AsyncTask<?, ?, ?> task) {
			this.mTask = task;
		}

		@Override
		public void run() {

			mTask.cancel(true);
		}

	}

	/**
	 * Returns true when onPostExecute should show results and navigate; false leaves the user on
	 * this screen, usually with a red error in the title.
	 */
	private class CardDetailsTask extends AsyncTask<String, String, Boolean> {
		private String outStandingAmountx;
		private Timer timer;

		@Override
		protected void onPreExecute() {
			// Closes any spinner left from an earlier read, then shows a fresh non-cancellable
			// one.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

			try {
				showToast2();
			} catch (Exception e) {

			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The title update goes through publishProgress because views can only be changed on
			// the UI thread.
			publishProgress(
					SET_TEXT,
					"Place your ez-link card at the back of your phone");
			timer = new Timer();
			// The task is cancelled with interruption after 16 000 ms (16 s), which leads to
			// onCancelled and its timeout toast instead of onPostExecute. The end of the normal
			// path calls timer.cancel(), and onPostExecute and onCancelled cancel it on every
			// other return.
			timer.schedule(new TaskKiller(this), 1000 * 16);

			// Clears results of any earlier read so stale values are not reused.
			cardOutstandingUpdated = false;
			outStandingAmount = null;
			manager = EzlNFCManager.getInstance();

			CardDetails cd = null;
			CardDetails cd3 = null;

			// On error codes other than 6 the tag is cleared, a red error is shown and the read
			// stops; code 6 only records the translated text in cardStatus, and because cd stays
			// null the next check still returns false.
			try {
				cd = manager.cardDetails();
			} catch (NFCMException e) {

				if (e.getErrorCode() != 6) {

					if (isoDepTag != null) {
						isoDepTag = null;
						ConfigTag.removeIsoDepTag();
					}

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// Only the translated message is red: the span starts after "Error: "
							// (7 characters) and ends 7 plus the message length later, so the
							// prompt on the next line stays in the default color.
							SpannableString wordtoSpan = new SpannableString(
									"Error: "
											+ (ErrorcodeHandlerNFC
													.translateCode(e
															.getErrorCode()))
											+ "\nPlace your ez-link card at the back of your phone");

							wordtoSpan.setSpan(
									new ForegroundColorSpan(Color.RED),
									("Error: ").length(),
									("Error: " + ErrorcodeHandlerNFC
											.translateCode(e.getErrorCode())
											.toString()).length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							tv.setText(wordtoSpan);
						}
					});

					return false;
				}
				cardStatus = (ErrorcodeHandlerNFC.translateCode(e
						.getErrorCode()));
			}

			// No card data means nothing to show; the tag is cleared so the user must tap again.
			if (cd == null) {
				if (isoDepTag != null) {
					isoDepTag = null;
					ConfigTag.removeIsoDepTag();
				}
				return false;
			} else {

				final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
						Locale.ENGLISH);

				final SimpleDateFormat sdf2 = new SimpleDateFormat(
						"dd-MM-yyyy", Locale.ENGLISH);

				SimpleDateFormat curFormater = new SimpleDateFormat(
						"dd/MM/yyyy", Locale.ENGLISH);
				final String dateString = ((curFormater.format(new Date())));

				// Values from the first read; later steps may replace them with a re-read or an
				// estimate.
				canID = cd.getCan();
				expiryDate = cd.getExpiryDate();
				PurseBal = cd.getPurseBal();
				ezReload = cd.getAutoloadStatus();
				cardStatus = cd.getCardStatus();

				final SimpleDateFormat sdf3 = new SimpleDateFormat(
						"dd/MM/yyyy", Locale.ENGLISH);
				Date strDate2 = null;

				// Expiry: a status of "Expired" decides directly; otherwise the dd/MM/yyyy expiry
				// date parses to midnight at the start of that day, so the card counts as expired
				// throughout its expiry day and cardStatus is rewritten to "Expired". An
				// unparseable date leaves it unexpired; a null status counts as expired.
				cardExpired = false;
				if (cardStatus != null) {
					if (cardStatus.equals("Expired")) {
						cardExpired = true;
					} else {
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
					}
				} else {
					cardExpired = true;
				}

				Log.i("tap", "expiryDate: " + expiryDate + " Date: "
						+ new Date());

				// A CAN whose first four digits are 1111 is rejected with a toast and the task
				// returns false.
				if (Integer.valueOf(canID.subSequence(0, 4) + "").intValue() == 1111) {
					showToastLong("This is not an ez-link card as it is not issued by EZ-Link Pte Ltd.");
					return false;
				}

				Log.i("manager.getProgress()", "manager.getProgress()"
						+ manager.getProgress());

				// cardcount is how many stored rows match this CAN, cardcounttotal how many cards
				// are stored in all.
				datasource = new NFCDateSource(TapCardOnlineActivity.this);
				datasource.open();
				cardcount = 0;
				cardcounttotal = 0;
				cardcount = datasource.getCardsByCANIDCcount(canID);
				cardcounttotal = datasource.getCardCounts();
				datasource.close();
				Log.i("xxx", "in CardDetailsTask " + cardcount);
				// With 10 or more cards stored and this one new, the task returns true at once;
				// onPostExecute sees the same condition and sends the user home with the limit
				// message.
				if (cardcounttotal >= 10 && cardcount == 0) {
					return true;
				} else {

					// Only an unexpired card whose status is neither "Expired" nor "Disabled" is
					// checked for a pending top-up; other cards keep outStandingAmount null.
					if (cardExpired == false) {

						if (cardStatus != null
								&& !cardStatus.equals("Expired")
								&& !cardStatus.equals("Disabled")) {

							// A CAN prefix of 1009 or below queries the server amount; a higher
							// prefix stores a message, which is not numeric and so skips the write
							// below.
							if (Integer.valueOf(canID.subSequence(0, 4) + "")
									.intValue() <= 1009) {
								outStandingAmount = checkOutstanding();
							} else {
								outStandingAmount = "This is not an ez-link card as it is not issued by EZ-Link Pte Ltd.";
							}

							Log.i("outStandingAmount", "checkOutstanding() "
									+ outStandingAmount);
							Log.i("isNumeric",
									"checkOutstanding() "
											+ (isNumeric(outStandingAmount))
											+ "");

							// A positive whole amount is written onto the card after a 300 ms
							// pause; success sets cardOutstandingUpdated, while a failure clears
							// the tag, shows the error and returns false.
							if (outStandingAmount != null) {
								if (isNumeric(outStandingAmount)) {
									if (Integer.valueOf(outStandingAmount)
											.intValue() > 0) {
										try {
											try {
												SystemClock.sleep(300);
												manager.update();
												cardOutstandingUpdated = true;
											} catch (NFCMException e1) {

												try {
													if (isoDepTag != null) {
														isoDepTag = null;
														ConfigTag
																.removeIsoDepTag();
													}

													runOnUiThread(new Runnable() {

														@Override
														public void run() {
															SpannableString wordtoSpan = new SpannableString(
																	"Error: "
																			+ (ErrorcodeHandlerNFC
																					.translateCode(e1
																							.getErrorCode()) + "\nPlace your ez-link card at the back of your phone"));

															wordtoSpan
																	.setSpan(
																			new ForegroundColorSpan(
																					Color.RED),
																			("Error: ")
																					.length(),
																			("Error: " + ErrorcodeHandlerNFC
																					.translateCode(e1
																							.getErrorCode())
																					.toString())
																					.length(),
																			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
															tv.setText(wordtoSpan);
														}
													});

												} catch (Exception e) {

												}

												cardOutstandingUpdated = false;
												return false;
											}
										} catch (Exception e) {

										}
									}
								}
							} else {
								// A null amount is replaced by a prompt text, which later routes
								// back to this screen with that text as a toast.
								outStandingAmount = "Please tap your card to enable top up function.";
							}
						}
					}

					Log.i("cardOutstandingUpdatedxx",
							"cardOutstandingUpdatedxx "
									+ cardOutstandingUpdated);

					// After a successful write the card is read again to get the new balance; a
					// code 6 failure falls through to the estimate below.
					if (outStandingAmount != null
							&& isNumeric(outStandingAmount)
							&& cardOutstandingUpdated) {
						try {
							cd3 = manager.cardDetails();

						} catch (NFCMException e) {

							if (e.getErrorCode() != 6) {

								if (isoDepTag != null) {
									isoDepTag = null;
									ConfigTag.removeIsoDepTag();
								}

								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										SpannableString wordtoSpan = new SpannableString(
												"Error: "
														+ (ErrorcodeHandlerNFC
																.translateCode(e
																		.getErrorCode()) + "\nPlace your ez-link card at the back of your phone"));

										wordtoSpan
												.setSpan(
														new ForegroundColorSpan(
																Color.RED),
														("Error: ")
																.length(),
														("Error: " + ErrorcodeHandlerNFC
																.translateCode(e
																		.getErrorCode())
																.toString())
																.length(),
														Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										tv.setText(wordtoSpan);
									}
								});

								return false;
							}
							cardStatus = (ErrorcodeHandlerNFC
									.translateCode(e.getErrorCode()));
						}

						// If the re-read failed, the new balance is estimated from the first read.
						// The outstanding amount is added to the old balance. For example,
						// outstanding "15" and purse "$12.50" give 15 + 12.50 = "$27.50".
						if (cd3 == null) {
							try {
								PurseBal = cd.getPurseBal();
								PurseBal = PurseBal.replace("$", "");
								DecimalFormat format = new DecimalFormat(
										"0.00", new DecimalFormatSymbols(Locale.US));
								PurseBal2 = "$"
										+ format.format(Integer.valueOf(
												outStandingAmount)
												.intValue()
												+ Double.parseDouble(PurseBal));
								Log.i("PurseBal", "PurseBal " + PurseBal2);
								expiryDate = cd.getExpiryDate();
								ezReload = cd.getAutoloadStatus();

								if (cardStatus == null) {
									cardStatus = cd.getCardStatus();
								}

								Log.i("EZ-Tap.TapCard", "xcanID:" + canID);
								Log.i("EZ-Tap.TapCard", "xexpiryDate:"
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
							// Fresh values from the re-read card replace those of the first read;
							// cardStatus keeps any value already set.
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
							Log.i("EZ-Tap.TapCard", "PurseBal23:" + PurseBal2);
							Log.i("EZ-Tap.TapCard", "ezReload3:" + ezReload);
							Log.i("EZ-Tap.TapCard", "cardStatus3:"
									+ cardStatus);
						}
					} else {
						// Without a write, the first read's values are used as they are.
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

					// The transaction log is read separately; any failure clears the tag, shows
					// the error and aborts the read.
					Transaction txn;
					CardDetails cdTxnLog = null;
					try {
						cdTxnLog = manager.getTxnLog();
					} catch (NFCMException e) {
						if (isoDepTag != null) {
							isoDepTag = null;
							ConfigTag.removeIsoDepTag();
						}

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								SpannableString wordtoSpan = new SpannableString(
										"Error: "
												+ (ErrorcodeHandlerNFC
														.translateCode(e
																.getErrorCode()) + "\nPlace your ez-link card at the back of your phone"));

								wordtoSpan
										.setSpan(
												new ForegroundColorSpan(
														Color.RED),
												("Error: ").length(),
												("Error: " + ErrorcodeHandlerNFC
														.translateCode(e
																.getErrorCode())
														.toString()).length(),
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								tv.setText(wordtoSpan);
							}
						});

						return false;
					}
					Transaction[] txns = cdTxnLog.getTxnLog();

					// Each record is appended as ".Array-" + datetime + "||" + type + "||" +
					// amount + "||" + user data + "||" + autoload amount, with empty amounts
					// written as "$0.00" and blank user data as a single space; a record with only
					// a $1.00 amount gives ".Array-<datetime>||<type>||$1.00|| ||$0.00".
					transStrings = "";
					if (txns != null) {
						for (int i = 0; i < txns.length; i++) {
							txn = txns[i];

							transStrings = transStrings + ".Array-"
									+ txn.getTxnDatetime().trim();
							transStrings = transStrings + "||"
									+ txn.getTxnType().trim();

							txn.getALAmt().contains("N.A");

							if ((txn.getTxnAmt() != null)
									&& (!txn.getTxnAmt().isEmpty())) {
								transStrings = transStrings + "||"
										+ txn.getTxnAmt().trim();
							} else {
								transStrings = transStrings + "||" + "$0.00";
							}

							// Runs of whitespace in the user data collapse to one space before it
							// is stored.
							if ((txn.getUserData().replaceAll("\\s+", " ")
									.trim() != null)
									&& (!txn.getUserData()
											.replaceAll("\\s+", " ").trim()
											.isEmpty())) {
								transStrings = transStrings
										+ "||"
										+ txn.getUserData()
												.replaceAll("\\s+", " ").trim();
							} else {

								transStrings = transStrings + "||" + " ";
							}

							if ((txn.getALAmt() != null)
									&& (!txn.getALAmt().isEmpty())) {
								transStrings = transStrings + "||"
										+ txn.getALAmt().trim();
							} else {
								transStrings = transStrings + "||" + "$0.00";
							}

						}
					} else {
						transStrings = "Transactions history not found.";
					}

					Log.i("xxx", "transStrings.length"
							+ transStrings.length());

					Log.i("outStandingAmount", "hardcode " + outStandingAmount);
					Log.i("cardOutstandingUpdated", "cardOutstandingUpdated "
							+ cardOutstandingUpdated);

					// For a known card with no pending amount, the whole-dollar card balance is
					// compared with the stored one, and a positive difference is taken as an
					// earlier top-up: card "$25.90" and stored "$10.40" give 25 - 10 = 15, so
					// outStandingAmount becomes "15". The flag is set even when there is no
					// difference, and any failure clears it.
					if (outStandingAmount != null) {
						if (isNumeric(outStandingAmount)
								&& Integer.valueOf(outStandingAmount)
										.intValue() == 0 && cardcount > 0) {
							Log.i("outStandingAmount", "in " + outStandingAmount);
							try {

								datasource = new NFCDateSource(
										TapCardOnlineActivity.this);
								datasource.open();
								String storedBalance = datasource.getCardBal(canID);
								datasource.close();
								storedBalance = storedBalance.replace("$", "");
								String PurseBal3 = PurseBal2.replace("$", "");
								Log.i("PurseBal3", "PurseBal3 " + PurseBal3);
								Log.i("storedBalance","storedBalance " + storedBalance);

								if ((int) Double.parseDouble(PurseBal3)
										- (int) Double.parseDouble(storedBalance) > 0) {
									outStandingAmount = (int) Double
											.parseDouble(PurseBal3)
											- (int) Double.parseDouble(storedBalance)
											+ "";
									Log.i("outStandingAmount",
											"outOutx " + outStandingAmountx);
								}

								cardOutstandingUpdated = true;
							} catch (Exception e) {
								cardOutstandingUpdated = false;
							}
						}
					}

					Log.i("outStandingAmount", "hardcode2 " + outStandingAmount);
					// Saves the new details now; upDateNext saves again for known cards after
					// onPostExecute.
					updateCardDetailsDB();

					// Top-up stays disabled while a positive amount is pending or the card was not
					// refreshed; "15.5" passes isNumeric but makes Integer.valueOf throw, which
					// also disables it.
					if (outStandingAmount != null) {
						if (isNumeric(outStandingAmount)
								&& cardOutstandingUpdated) {
							try {
								if (Integer.valueOf(outStandingAmount)
										.intValue() > 0) {
									enableTopupButton = false;
								} else {
									enableTopupButton = true;
								}
							} catch (NumberFormatException e) {
								enableTopupButton = false;
							}
						} else {
							enableTopupButton = false;
						}
					} else {
						enableTopupButton = false;
					}

					publishProgress(SET_TEXT,
							"Place your ez-link card at the back of your phone");
					// Normal end: the title prompt is restored and the timeout timer stopped so
					// TaskKiller never fires.
					timer.cancel();
					return true;
				}
			}
		}

		@Override
		protected void onCancelled() {
			timer.cancel();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			showToastLong("Connection timeout. Please try again later.");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			timer.cancel();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

			if (result) {
				if (cardcounttotal >= 10 && cardcount == 0) {
					Intent intentPass = new Intent(TapCardOnlineActivity.this,
							HomeActivity.class);
					startActivity(intentPass);
					showToastLong("You have reached the maximum number of cards that can be stored.");
					finish();
				} else {

					// For a known card the top-up message is toasted at once; for a new card it is
					// kept in topUpMsg, which upDateNext passes to AddCardActivity.
					if (cardOutstandingUpdated) {
						if (outStandingAmount != null) {
							if (isNumeric(outStandingAmount)) {
								if (Integer.valueOf(outStandingAmount)
										.intValue() > 0) {
									if (cardcount > 0) {
										showToastLong("You have topped up $"
												+ outStandingAmount
												+ " previously." + "\n"
												+ "Your new card balance is $"
												+ PurseBal2.replace("$", "")
												+ ".");
									} else {
										topUpMsg = "You have topped up $"
												+ outStandingAmount
												+ " previously."
												+ "\n"
												+ "Your new card balance is $"
												+ PurseBal2.replace("$", "")
												+ ".";
									}
									// Resetting the amount to "0" makes upDateNext route to the
									// details or top-up screen instead of asking for another tap.
									cardOutstandingUpdated = false;
									outStandingAmount = "0";
								} else if (isNumeric(outStandingAmount)
										&& Integer.valueOf(outStandingAmount)
												.intValue() == 0
										&& cardcount > 0) {
									showToastShort("Card details updated.");
								}
							}
						}
					} else {
						if (outStandingAmount != null) {
							if (isNumeric(outStandingAmount) && cardcount > 0) {
								if (Integer.valueOf(outStandingAmount)
										.intValue() == 0) {
									showToastShort("Card details updated.");
								}
							}
						}
					}

					upDateNext();
				}
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Only SET_TEXT updates are handled; values[1] becomes the title text.
			if (values[0].equals(SET_TEXT)) {
				tv.setText(values[1]);
			}
		}
	}

	/**
	 * Writes the current card fields with a last-update time in 12-hour form with an AM/PM marker,
	 * then reloads cardName from the stored row; any database error is ignored.
	 */
	private void updateCardDetailsDB() {
		try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat CURRENT_FORMAT3 = new SimpleDateFormat(
					"dd MMM yyyy, hh:mma", Locale.ENGLISH);
			String lastUpdate = CURRENT_FORMAT3.format(cal.getTime());

			datasource = new NFCDateSource(TapCardOnlineActivity.this);
			datasource.open();
			datasource.updateCardAll(canID, PurseBal2, expiryDate, lastUpdate,
					cardStatus, ezReload, transStrings);
			cardName = datasource.getCardname(canID);
			datasource.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Without a connection the result is a network message; otherwise the manager's amount is
	 * divided by 100 with integer division, so "1550" gives "15". A manager error gives its
	 * translated text, which is not numeric.
	 */
	private String checkOutstanding() {
		String outStanding_ = null;

		if (NetworkUtil.getConnectivityStatusString(activity) != null) {
			if (!NetworkUtil.getConnectivityStatusString(activity).equals(
					NetworkUtil.TYPE_NOT_CONNECTED_MSG)) {
				try {
					outStanding_ = Integer.valueOf(
							(manager.getOutstandingAmt())).intValue()
							/ 100 + "";
				} catch (final NFCMException e) {
					outStanding_ = (ErrorcodeHandlerNFC.translateCode(e
							.getErrorCode()));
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
	 * Builds and shows the spinner on the UI thread, storing it in dialog so the task callbacks
	 * can dismiss it.
	 */
	public void showToast2() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog = new ProgressDialog(TapCardOnlineActivity.this, 2);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage("Scanning...");
				dialog.setTitle("Please hold on to your card");
				dialog.setCancelable(false);
				dialog.show();
			}
		});
	}

	/**
	 * Posts to the UI thread, so doInBackground can call it; it casts the toast view to a
	 * LinearLayout whose first child is the message text, which depends on the default toast
	 * layout.
	 */
	public void showToastLong(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), msg,
						Toast.LENGTH_LONG);

				LinearLayout linearLayout = (LinearLayout) toast.getView();
				TextView messageTextView = (TextView) linearLayout
						.getChildAt(0);
				messageTextView.setPadding(20, 20, 20, 20);
				messageTextView.setTextSize(16);
				toast.show();
			}
		});
	}

	/**
	 * Short-duration twin of showToastLong, with the same padding and text size.
	 */
	public void showToastShort(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), msg,
						Toast.LENGTH_SHORT);

				LinearLayout linearLayout = (LinearLayout) toast.getView();
				TextView messageTextView = (TextView) linearLayout
						.getChildAt(0);
				messageTextView.setPadding(20, 20, 20, 20);
				messageTextView.setTextSize(16);
				toast.show();
			}
		});
	}

	/**
	 * A non-IsoDep tag shows a red error and starts nothing; an IsoDep tag is stored in the field
	 * and in ConfigTag, and the onResume that follows starts the read.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		vibratePhone();
		tv.setText("Place your ez-link card at the back of your phone");

		Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		CharSequence errorL = "This is not an EZ-Link card";
		if (tag != null) {
			if (!NfcDispatchInfo.isIsoDepTag(tag)) {

				SpannableString wordtoSpan = new SpannableString("Error: "
						+ errorL
						+ "\nPlace your ez-link card at the back of your phone");

				wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED),
						("Error: ").length(), ("Error: " + errorL.toString())
								.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(wordtoSpan);

			} else {
				isoDepTag = IsoDep.get(tag);
				ConfigTag.setIsoDepTag(isoDepTag, getApplicationContext());
			}
		}

	}

	/**
	 * Chooses the next screen from the read results and passes them all as extras; a new card
	 * always goes to AddCardActivity.
	 */
	private void upDateNext() {
		Intent intentPass = null;
		System.out.println("upDateNext");
		try {
			if (cardcount == 0) {
				intentPass = new Intent(TapCardOnlineActivity.this,
						AddCardActivity.class);
				intentPass.putExtra("topUpMsg", topUpMsg);
			} else {
				System.out.println("upDateNext updateCardDetailsDB");
				updateCardDetailsDB();
				System.out.println("upDateNext updateCardDetailsDB ater"
						+ topUpPage);

				// In the top-up flow for the same card, a positive amount reopens this screen for
				// another tap to write it, zero goes to TopupCardActivity, and message text
				// reopens this screen with that text as a toast.
				if (topUpPage != null && topUpPage.equals("Yes")
						&& topupCANID.equals(canID)) {
					// Continue top up card.
					if (outStandingAmount != null) {
						if (isNumeric(outStandingAmount)
								&& Integer.valueOf(outStandingAmount)
										.intValue() > 0) {
							intentPass = new Intent(
									TapCardOnlineActivity.this,
									TapCardOnlineActivity.class);
							showToastLong("Tap proceed to sync new value into your card now.");
						} else if (isNumeric(outStandingAmount)
								&& Integer.valueOf(
										outStandingAmount)
										.intValue() == 0) {
							if (cardcount > 0) {
								intentPass = new Intent(
										TapCardOnlineActivity.this,
										TopupCardActivity.class);
								showToastShort("Card details updated.");
							}
						} else {
							intentPass = new Intent(
									TapCardOnlineActivity.this,
									TapCardOnlineActivity.class);
							showToastShort(outStandingAmount);
						}
					} else {
						intentPass = new Intent(
								TapCardOnlineActivity.this,
								TapCardOnlineActivity.class);
						showToastLong("Connection timeout. Please try again later.");
					}
				} else {

					System.out.println("LoL");

					// Outside the top-up flow the same rules apply, except that zero opens
					// CardDetailsActivity.
					if (outStandingAmount != null) {
						if (isNumeric(outStandingAmount)
								&& Integer.valueOf(outStandingAmount)
										.intValue() > 0) {
							intentPass = new Intent(
									TapCardOnlineActivity.this,
									TapCardOnlineActivity.class);
							showToastLong("Tap proceed to sync new value into your card now.");
						} else if (isNumeric(outStandingAmount)
								&& Integer.valueOf(outStandingAmount)
										.intValue() == 0) {
							if (cardcount > 0) {
								intentPass = new Intent(
										TapCardOnlineActivity.this,
										CardDetailsActivity.class);
								showToastShort("Card details updated.");
							}
						} else {

							System.out.println("LoL2");

							intentPass = new Intent(
									TapCardOnlineActivity.this,
									TapCardOnlineActivity.class);
							showToastShort(outStandingAmount);
						}
					} else {

						intentPass = new Intent(
								TapCardOnlineActivity.this,
								TapCardOnlineActivity.class);
						// With no amount, the toast follows the card status: "Expired" says
						// expired, any other non-"Enabled" or null status says disabled, and an
						// enabled card reports either the issuer prefix above 1009 or a timeout.
						if (cardStatus != null
								&& cardStatus.equals("Expired")) {
							showToastLong("This card is expired and cannot be used.");
						} else if (cardStatus != null
								&& !cardStatus.equals("Enabled")) {
							showToastLong("This card is disabled and cannot be used.");
						} else if (cardStatus == null) {
							showToastLong("This card is disabled and cannot be used.");
						} else {
							if (Integer.valueOf(canID.subSequence(0, 4)
									+ "").intValue() > 1009) {

								showToastLong("This is not an ez-link card as it is not issued by EZ-Link Pte Ltd.");

							} else {

								showToastLong("Connection timeout. Please try again later.");

							}
						}

					}
				}
			}

			// The same extras go to every target, so each target screen reads the results under
			// these keys.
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
			Log.i("outStandingAmount", "outStandingAmount: "
					+ outStandingAmount);
			intentPass.putExtra("NRIC", NRIC);
			intentPass.putExtra("topUpPage", topUpPage);
			intentPass.putExtra("topupCANID", topupCANID);
			Log.i("enableTopupButton", "enableTopupButton: "
					+ enableTopupButton);
			startActivity(intentPass);

			// When opened from home this screen closes behind the new one.
			if (fromHome != null) {
				if (fromHome.equals("Yes")) {
					finish();
				}
			}
		} catch (Exception e) {
			// Any exception while routing means no screen is started.
			String haha = e.getMessage();

		}
	}

	/**
	 * True for anything Double.parseDouble accepts, such as "15", "-3" or "1e2", so numeric here
	 * does not mean integer; a null argument is not handled, which is why callers test for null
	 * first.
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
	 * A 100 ms vibration confirms that a tag was detected.
	 */
	private void vibratePhone() {
		Vibrator vibrator = ((Vibrator) this
				.getSystemService(VIBRATOR_SERVICE));
		vibrator.vibrate(100);
	}

}
