/*
 * Lets a user pick how to pay a card top-up: by credit card, which hands the top-up details to
 * another screen, or through a payment app, which needs a SOAP checkout call to the server first.
 * The activity reads its card and amount values from launch extras. callWbservice runs
 * callWebServiceCheckOut in the background, which stores the returned bank reference in
 * BankTransRefNum. onPostExecute then opens the payment app with that reference. A 10-minute timer
 * and a 3-second retry timer can restart the checkout, and finish and the back button cancel them.
 * While in the foreground it also claims NFC tech-discovered intents and forces the overflow menu
 * to show.
 */
package com.priviro.my_talritix_mobile;

import android.app.AlertDialog;
import com.priviro.my_talritix_mobile.models.SharedValue;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.ws.PP01C_InputCommon;
import com.priviro.my_talritix_mobile.ws.PP01C_InputData;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class ChoosePaymentType extends InactivityDectect
{
	public void goInfo()
	{
		Intent intentPass = new Intent(this, InformationActivity.class);
		startActivity(intentPass);
	}

	private MenuItem soundMenu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.not_home_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private AudioManager mAudioManager;
	private boolean mPhoneIsSilent;

	/**
	 * Only updates the menu icon to match mPhoneIsSilent; the ringer mode is not changed.
	 */
	private void checkSound()
	{
		if (mPhoneIsSilent)
		{
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
		}
		else
		{
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
		}
	}

	/**
	 * Flips the device ringer between normal and silent and keeps the icon and mPhoneIsSilent in
	 * step. It relies on mPhoneIsSilent having been set first by checkIfPhoneIsSilent.
	 */
	private void toggleSound()
	{

		if (mPhoneIsSilent)
		{
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
			mPhoneIsSilent = false;
		}
		else
		{
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
			mPhoneIsSilent = true;
		}

		toggleUi();
	}

	private void toggleUi()
	{
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Stays true for the four ids handled here; other ids take the result of the superclass.
		boolean b = true;
		switch (item.getItemId())
		{
			case R.id.action_qr:
				Intent intent = new Intent(ChoosePaymentType.this, QrScannerActivity.class);
				startActivity(intent);
				break;
				case R.id.action_message:
					Intent intent_message = new Intent(ChoosePaymentType.this, MessageListValueActivity.class);
					startActivity(intent_message);
					break;
				case R.id.action_information:
					goInfo();
					break;
				case R.id.action_home:
					Intent intent1 = new Intent(ChoosePaymentType.this, HomeActivity.class);
					startActivity(intent1);
					// Home replaces this screen rather than stacking on it, so back from home does
					// not return here.
					finish();
					break;
			default:
				b = super.onOptionsItemSelected(item);
				break;
		}

		return b;
	}

	/**
	 * Only RINGER_MODE_SILENT counts as silent, so a phone in vibrate mode is treated as not
	 * silent.
	 */
	private void checkIfPhoneIsSilent()
	{
		int ringermode = mAudioManager.getRingerMode();
		if (ringermode == AudioManager.RINGER_MODE_SILENT)
		{
			mPhoneIsSilent = true;
		}
		else
		{
			mPhoneIsSilent = false;
		}
	}

	/**
	 * Built in onCreate and used in onResume; nfcAdapter is null on devices without NFC, which is
	 * why both lifecycle methods check it.
	 */
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilterArray;
	private String[][] techListsArray;

	@Override
	protected void onPause()
	{
		super.onPause();
		if (nfcAdapter != null) {
			// Foreground dispatch must be disabled before the activity leaves the foreground, so
			// this pairs with the enable call in onResume.
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Forces the options menu to be rebuilt each time the screen returns.
		invalidateOptionsMenu();
		if (nfcAdapter != null) {
			// While resumed, tech-discovered NFC intents matching techListsArray go to this
			// activity through pendingIntent instead of to other apps.
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilterArray, techListsArray);
		}
	}

	NFCDateSource datasource;

	/**
	 * Opens the data source, reads the stored account date of birth and closes it again, replacing
	 * the datasource field on every call.
	 */
	public String getDob()
	{
		datasource = new NFCDateSource(this);
		datasource.open();
		String dob = datasource.getAccountDob();
		datasource.close();
		return dob;
	}

	/**
	 * Keeps the last long toast so a new message can cancel it instead of queuing behind it.
	 */
	private Toast toast;
	@Override
	public void showToastLong(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// If the previous toast is still showing it is cancelled first; both branches then
				// build the same toast with 20-pixel padding and 16-point text.
				if (toast != null && toast.getView().getWindowVisibility() == View.VISIBLE) {
					toast.cancel();
					toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
					LinearLayout toastLayout = (LinearLayout) toast.getView();
					TextView toastTV = (TextView) toastLayout.getChildAt(0);
					toastTV.setPadding(20, 20, 20, 20);
					toastTV.setTextSize(16);
					toast.show();
				}else{
					toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
					LinearLayout toastLayout = (LinearLayout) toast.getView();
					TextView toastTV = (TextView) toastLayout.getChildAt(0);
					toastTV.setPadding(20, 20, 20, 20);
					toastTV.setTextSize(16);
					toast.show();

				}
			}
		});
	}

	/**
	 * The spinner dialog is kept in a local variable, not in the dialog field, so code that
	 * dismisses dialog does not reach it.
	 */
	public void showToast4() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProgressDialog dialog = new ProgressDialog(ChoosePaymentType.this, AlertDialog.THEME_HOLO_DARK);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage("Please wait while your transaction is being processed.");
				dialog.setTitle("Processing");
				dialog.setCancelable(false);
				dialog.show();


			}
		});
	}
	/**
	 * Filled from the launch intent extras in onCreate, except BankTransRefNum, which
	 * callWebServiceCheckOut sets from the server response.
	 */
	private String NRIC, ExpiryDate, Can, PurseBal, cardName, Recurring,
			ConvenientFee, TopupAmount, reCurrent, PaymentType,
			BankTransRefNum, RecurrentID, InitialPaymentLinks,
			RecurrentPaymentLink, EMsg, CCExpiryDate, PartialPAN,
			userField1, ResponseCode,CardVa;
	private String[] ccArray;
	private Button paylah_button, mastercard_button;
	private EditText cvcEdit, expiryEdit;
	ProgressDialog dialog;
	PackageManager pm;
	private String packageName = "com.dbs.dbspaylah";

	private ImageButton buttonBack, buttonForward;
	private ImageView imageViewBack;

	private String merchantRefNo;
	/**
	 * Both handlers are created only after the first checkout finishes, so they stay null until
	 * then.
	 */
	private Handler timeoutHandler, retryHandler;
	private Runnable timeoutRunnable,retryRunnable;
	/**
	 * timeout1 becomes true once a checkout result has arrived and the 10-minute timer is
	 * scheduled; timeout becomes true once that timer has fired and scheduled a retry.
	 */
	private boolean timeout = false,timeout1=false;
	DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * The pattern gives a 17-character stamp: year 0-3, month 4-5, day 6-7, hour 8-9, minute
	 * 10-11, second 12-13, millisecond 14-16.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS",
			Locale.ENGLISH);
	Date date = new Date();
	private String currentDateTime = dateFormat.format(date);
	/**
	 * Index 0 holds the letter for month 1, so a month field of 03 gives index 2 and the letter C.
	 */
	private String[] month = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L" };
	private int cur_month;
	private String currentmonth;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// English is set as the default locale before setContentView, so the layout and strings
		// load in English whatever the device language is.
		String languageToLoad = "en";
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration configx = new Configuration();
		configx.locale = locale;
		getBaseContext().getResources().updateConfiguration(configx,
				getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.choose_payment_type);

		final Intent intentPass = getIntent();
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// FLAG_ACTIVITY_SINGLE_TOP sends NFC intents to this running instance instead of starting
		// another copy.
		pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(

						Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		intentFilterArray = new IntentFilter[]
		{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
		techListsArray = NfcDispatchInfo.techListsArray;
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		checkIfPhoneIsSilent();
		// Force the overflow menu to show even on devices with a hardware menu key
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// If the field cannot be found or set, the exception is ignored and the device keeps
			// its default menu behaviour.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
		}


		// These extras are not checked for null here; the Mastercard handler calls equals on
		// Recurring and the checkout takes a substring of Can, so the caller must supply both.
		Can = intentPass.getStringExtra("Can");
		ExpiryDate = intentPass.getStringExtra("ExpiryDate");
		PurseBal = intentPass.getStringExtra("PurseBal");
		cardName = intentPass.getStringExtra("CardName");
		NRIC = intentPass.getStringExtra("NRIC");
		Recurring = intentPass.getStringExtra("Recurring");
		ConvenientFee = intentPass.getStringExtra("ConvenientFee");
		TopupAmount = intentPass.getStringExtra("TopupAmount");
		userField1 = intentPass.getStringExtra("userField1");
		CardVa= intentPass.getStringExtra("CardVa");
		Recurring = intentPass.getStringExtra("Recurring");
		TopupAmount = intentPass.getStringExtra("TopupAmount");
		reCurrent = intentPass.getStringExtra("reCurrent");
		InitialPaymentLinks = intentPass.getStringExtra("InitialPaymentLinks");
		RecurrentPaymentLink = intentPass.getStringExtra("RecurrentPaymentLink");
		ccArray = intentPass.getStringArrayExtra("CCDetails");
		mastercard_button = (Button) findViewById(R.id.mastercard);
		mastercard_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent;
				// A recurring top-up passes the recurrent payment link and the stored card
				// details; a one-off top-up passes only the initial payment link.
				if (Recurring.equals("Yes")) {
					intent = new Intent(ChoosePaymentType.this,
							TopupCardCCDetails.class);
					intent.putExtra("RecurrentPaymentLink",
							RecurrentPaymentLink);
					intent.putExtra("CCDetails", ccArray);
				} else {
					intent = new Intent(ChoosePaymentType.this,
							TopupCardCCDetails.class);
					intent.putExtra("InitialPaymentLinks", InitialPaymentLinks);
				}
				intent.putExtra("TopupAmount", TopupAmount);
				intent.putExtra("ConvenientFee", ConvenientFee);
				intent.putExtra("reCurrent", reCurrent);
				intent.putExtra("Recurring", Recurring);
				intent.putExtra("Can", Can);
				intent.putExtra("cardName", cardName);
				intent.putExtra("ActivityType", "TopUp");
				intent.putExtra("PurseBal", PurseBal);
				intent.putExtra("NRIC", NRIC);
				intent.putExtra("userField1", userField1);
				startActivity(intent);
			}
		});


		paylah_button = (Button) findViewById(R.id.paylah);
		paylah_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				callWbservice();
			}
		});
		buttonBack = (ImageButton) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each flag guards its own handler, because a handler is only created once its
				// timer path has run.
				if(timeout1==true)
				{
					timeoutHandler.removeCallbacks(timeoutRunnable);
				}
				if(timeout==true)
				{
					retryHandler.removeCallbacks(retryRunnable);
				}
				finish();
			}
		});
	}
	/**
	 * onPreExecute and onPostExecute run on the UI thread, and the SOAP call in doInBackground
	 * runs off it, so the network call does not block the screen.
	 */
	public void callWbservice()
	{
        new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
        callWebServiceCheckOut();
        return null;
        }
        @Override
        protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (dialog != null) {
        dialog.dismiss();
        // Clearing the field lets onPreExecute of a later retry know there is no spinner left to
        // dismiss.
        dialog = null;
        }
        // A new handler and runnable are created on every checkout, and the fields point to the
        // newest pair.
        timeout1 = true;
        timeoutHandler = new Handler();
        // Retry the checkout if the payment app is not opened within the time limit
        timeoutRunnable = new Runnable() {
        @Override
        public void run() {
        showToast("Transaction is time out");
        timeout = true;
        TocallWbservice();
        }
        };
        // 600000 ms is 10 minutes; the timer is cancelled below only if the payment app opens.
        timeoutHandler.postDelayed(timeoutRunnable, 600000);

	// BankTransRefNum is set only by a successful checkout response; a failed request leaves it
	// null.
	if (BankTransRefNum != null) {
		// The payment app is opened through its own URI scheme, and the bank reference is passed
		// as the txnrefId query value.
		Uri uri = Uri
				.parse("dbspaylah://com.dbs.paylah/?txnrefId="
						+ BankTransRefNum);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(intent);
			timeoutHandler.removeCallbacks(timeoutRunnable);
		} catch (ActivityNotFoundException e) {
			// The timer stays scheduled when no app handles the URI, so the checkout is retried
			// after 10 minutes.
			showToast("Network unstable, please try again later.");
		}
	}
	else
	{
		showToast("Network unstable, please try again.");
	}
	}
        @Override
        protected void onPreExecute() {
        // Any spinner left from an earlier run is dismissed before showToast1 puts a new one in
        // the dialog field.
        if (dialog != null) {
        dialog.dismiss();
        dialog = null;
        }
        showToast1();
        super.onPreExecute();
        }
        }.execute();
	}

	public void showToast1() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = new ProgressDialog(ChoosePaymentType.this, AlertDialog.THEME_HOLO_DARK);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage("Connectig with Paylah...");
				dialog.setTitle("Please wait");
				dialog.setCancelable(false);
				dialog.show();

			}
		});
	}
	/**
	 * Schedules one more checkout 3000 ms later. Together with the 10-minute timer in
	 * onPostExecute this repeats until the app opens or the screen finishes.
	 */
	public void TocallWbservice()
	{
                retryHandler = new Handler();
		retryRunnable=new Runnable() {
                    @Override
                    public void run() {
                        callWbservice();
                    }
                };
                retryHandler.postDelayed(retryRunnable, 3000);
	}
	/**
	 * Called only from code on the main thread here (onPostExecute and a runnable on a handler
	 * made there), so it does not switch threads. The message is padded with newlines and centred.
	 */
	private void showToast(String msg){
		Toast mToast = Toast.makeText(ChoosePaymentType.this.getApplicationContext(), "\n" + msg + "\n", Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	/**
	 * Unlike showToastLong it keeps no reference, so it does not cancel a toast that is already
	 * showing.
	 */
	public void showToastShort(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast;
				toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
				LinearLayout toastLayout = (LinearLayout) toast.getView();
				TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setPadding(20, 20, 20, 20);
				toastTV.setTextSize(16);
				toast.show();
			}
		});
	}

	private static final String NAMESPACE = "http://webservices.example/";
	private static final String METHOD_NAME = "PP01C_OnlineCheckOut";
	private static final String SOAP_ACTION = "http://webservices.example/PP01C_OnlineCheckOut";
	private static final String URL = SharedValue.host("203.0.113.10");
	private static final String fIlex = "/WebServices/FTS/WSPayLah_SVC/WS_PayLah_SVC.asmx";
	private String ezTransRefNum;
	/**
	 * Runs on the AsyncTask background thread. Every failure, including a bad Can or month value,
	 * is caught and only printed, and the result is reported only through BankTransRefNum and
	 * ezTransRefNum.
	 */
	public void callWebServiceCheckOut() {
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            // Reset first so that a failed call leaves null instead of the reference from an
            // earlier checkout.
            BankTransRefNum = null;
            currentDateTime = dateFormat.format(new Date());
            try {
            PP01C_InputCommon inputCommon = new PP01C_InputCommon();
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            final String deviceID;
            // Uses the telephony device ID, falls back to the secure ANDROID_ID, and sends "Error"
            // if both are null.
            if (telephonyManager.getDeviceId() != null) {
            deviceID = telephonyManager.getDeviceId();
            } else {
            deviceID = Settings.Secure.getString(getApplicationContext()
            .getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            String MobileId;
            if (deviceID == null) {
            MobileId = "Error";
            } else {
            MobileId = deviceID;
            }
            // Apart from sourceId and dateTime, every header value is a fixed constant.
            inputCommon.version = "1.0.0";
            inputCommon.securityLevel = "1";
            inputCommon.sourceType = "1011";
            inputCommon.sourceId = MobileId;
            inputCommon.destinationType = "6000";
            inputCommon.destinationId = "NA";
            inputCommon.dateTime = currentDateTime;
            inputCommon.encryptionAlgorithm = "NA";
            inputCommon.keyName = "NA";
            inputCommon.signature = "NA";

            PP01C_InputData inputData = new PP01C_InputData();

            // Merchant reference: CAN without its first four digits, a month letter, the day and the time part
            merchantRefNo = Can.substring(4);
            // currentDateTime is formatted again on each checkout, so each retry from this screen
            // builds a new merchant reference. Characters 4-5 hold the month, and
            // the value is parsed to 1-12.
            currentmonth = currentDateTime.substring(4, 6);
            if (currentmonth.substring(0, 1) == "0") {
            currentmonth = currentmonth.substring(1, 2);
            } else {
            currentmonth = currentmonth.substring(0, 2);
            }
            // A two-digit month field such as 11 parses to 11, which becomes index 10 and the
            // letter K.
            cur_month = Integer.parseInt(currentmonth);
            cur_month--;
            merchantRefNo = merchantRefNo + month[cur_month];

            // substring(12) keeps seconds and milliseconds. With a Can of 1234567890123456, a
            // month letter C, day 15 and an ss and SSS of 42 and 007, the reference is
            // 567890123456C1542007.
            merchantRefNo += currentDateTime.substring(6, 8)
            + currentDateTime.substring(12);
            System.out.println("MerchantRefNo" + merchantRefNo);
            inputData.merchantRefNo = merchantRefNo;
            inputData.cAN = Can;
            inputData.transType = "T";
            inputData.transAmount = TopupAmount;
            // The custom scheme lets the payment flow return to this app.
            inputData.returnUrl = "talritix://com.priviro.my_talritix_mobile";
            inputData.rFU1 = "NA";
            inputData.rFU2 = "NA";

            // The outer method object wraps one Request_PP01COnlineCheckOut element that holds the
            // InputCommon and InputData properties.
            SoapObject Request_PP01COnlineCheckOut = new SoapObject(NAMESPACE,
            "Request_PP01COnlineCheckOut");
            PropertyInfo CommonPropertyInfo = new PropertyInfo();
            CommonPropertyInfo.setName("InputCommon");
            CommonPropertyInfo.setValue(inputCommon);
            CommonPropertyInfo.setType(inputCommon.getClass());
            PropertyInfo DataPropertyInfo = new PropertyInfo();
            DataPropertyInfo.setName("InputData");
            DataPropertyInfo.setValue(inputData);
            DataPropertyInfo.setType(inputData.getClass());
            Request_PP01COnlineCheckOut.addProperty(CommonPropertyInfo);
            Request_PP01COnlineCheckOut.addProperty(DataPropertyInfo);

            Request.addSoapObject(Request_PP01COnlineCheckOut);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
            SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the envelope in the style that ASP.NET services such as
            // this .asmx endpoint expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            // These mappings let ksoap2 serialise the two input classes under the type names the
            // service uses.
            envelope.addMapping(NAMESPACE, "PP01C_InputCommon",
            new PP01C_InputCommon().getClass());
            envelope.addMapping(NAMESPACE, "PP01C_InputData",
            new PP01C_InputData().getClass());
            // Connects to port 443 at the fIlex path with an 18000 ms timeout.
            HttpsTransportSE androidHttpTransport = new HttpsTransportSE(URL, 443,fIlex,18000);
            // debug must be true for responseDump, logged below, to hold the raw response.
            androidHttpTransport.debug = true;
            try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
                Log.d("MyAPP", "----------------- "
                        + androidHttpTransport.responseDump);
            SoapObject response = (SoapObject) envelope.getResponse();
                    SoapObject bd = (SoapObject) envelope.bodyIn;
            SoapObject outputData = (SoapObject) response
            .getProperty("OutputData");
            SoapObject outputCommon=(SoapObject) response
                    .getProperty("OutputCommon");
            // Both references are read from the OutputData element; if either property is missing
            // the exception is caught, and BankTransRefNum may stay null.
            BankTransRefNum = outputData
            .getPropertyAsString("BankTransRefNum");
            ezTransRefNum = outputData
                    .getPropertyAsString("ezTransRefNum");

            } catch (Exception e1) {

            e1.printStackTrace();
            }
            } catch (Exception e) {
            e.printStackTrace();
            }

	}
	@Override
	public void finish() {
		if (timeoutHandler != null) {
			timeoutHandler.removeCallbacks(timeoutRunnable);
		}
		if (retryHandler != null) {
			retryHandler.removeCallbacks(retryRunnable);
		}
		super.finish();

	}

}
