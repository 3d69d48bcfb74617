/*
 * Takes a payment amount and merchant details from the launching intent, fetches a payment payload
 * through a remote init-pay request, then waits for an NFC card tap. Each tap starts a worker
 * thread running run(), which reads the card's purse balance and debits it through CepasManager,
 * passing the shared handler so progress and outcomes reach the UI thread. Fields such as
 * statusCode, ablStatus, canID, newbalance and beforeBal are written along the way, and every exit
 * calls finish(), which forwards them to LoadingActivity. done_flag and retap_flag carry state
 * from one tap to the next.
 */
package com.dalsaza.mgglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovex.glopaylib.CepasManager;
import com.zalnovex.glopaylib.DebitResponse;
import com.zalnovex.glopaylib.DebitStatus;
import com.zalnovex.glopaylib.QRData;

import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Implements Runnable so that a Thread built on this activity runs the card read and debit in
 * run().
 */
public class ScanPaymentActivity extends Activity implements Runnable {

	private static final int MAX_RETRY = 5;

	/**
	 * Built in onCreate for the init-pay request, then replaced with a fresh instance on every tap
	 * in readIsoDep.
	 */
	CepasManager cepasMgr;
	String dollar;
	String pence;
	/**
	 * Card balance before the debit as dollars and pence text, e.g. "12.34"; stays null when no
	 * balance was read, and is set to "0" on one failure path.
	 */
	String beforeBal;
	String amount;
	String newbalance;
	private ProgressDialog mProgressDialog;
	private NfcAdapter mAdapter;
	private PendingIntent mPendingIntent;
	private IntentFilter[] mFilters;
	String[][] techListsArray;

	boolean summary;
	String cartID;
	String cartSecret;
	String paymentType;

	private DebitResponse debitResponse;

	String token;
	String packageName;

	private TextView tvResult;
	private TextView tvInstructions;
	private TextView Noofattamp;

	String canID;
	String balance;

	String merchanttxID;
	String merchantName;
	String merchantID;
	private TextView merchant_Name;
	String Trans_ID;
	/**
	 * Static, so it is shared by every instance of this activity; set from the "tapcounter" extra
	 * and decremented on each RETAP message.
	 */
	static int tap_counter;
	/**
	 * Result code sent to LoadingActivity; set by the back button, the success path in run() and
	 * the RETAP and FAIL branches of handler.
	 */
	String statusCode;
	String returnMsg;
	String responsetxt;
	String ablStatus;
	String cardID;
	/**
	 * Starts as the reference number of the fetched QRData and is replaced with "back", "expire"
	 * or "max" when the payment ends without success.
	 */
	String returnABLTXn;

	protected static final Activity activity = null;

	private int pay_amount;
	private String refno;

	/**
	 * Set once a SUCCESS message arrives, after which onNewIntent ignores every further tap.
	 */
	private boolean done_flag = false;
	/**
	 * Set after a RETAP message and passed to debitPurseOptJwt on the next tap; cleared on
	 * SUCCESS.
	 */
	private boolean retap_flag = false;

	private String jwt;
	/**
	 * Remote endpoint handed to FetchQRProcess together with the jwt extra.
	 */
	private String pg_url = "https://payment.example:9443/pgweb/1/initpay/ezlinknfc";
	private String TAG = this.getClass().getSimpleName();

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		onBackPressed();
		// Because onBackPressed is empty, the Up/Home button does nothing; the screen is left only
		// through back_button or a result path.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null value, as when Setting.setEnviroment was never called, means portrait; any value
		// other than "PORT" means landscape.
		String orientation = Setting.getEnviroment();

		if (orientation == null || "PORT".equals(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		setContentView(R.layout.activity_paymentez);

		// Built from the url string resource and the raw ca resource; in practice only
		// FetchQRProcess uses this instance, since readIsoDep builds its own.
		cepasMgr = new CepasManager(getApplicationContext().getResources().getString(R.string.url), getApplicationContext().getResources().openRawResource(R.raw.ca), 5);

		Intent intent = getIntent();

		amount = intent.getStringExtra("amount");

		String tapcounter = intent.getStringExtra("tapcounter");

		// Integer.parseInt throws NumberFormatException when the extra is missing or not a number,
		// so the launching intent has to supply it.
		tap_counter = Integer.parseInt(tapcounter);
	
		merchanttxID = intent.getStringExtra("transactionID");
		merchantName = intent.getStringExtra("merchantName");

		merchant_Name = (TextView) findViewById(R.id.merchantName);
		merchant_Name.setText(merchantName);

		
		merchantID = intent.getStringExtra("merchantID");
		token = intent.getStringExtra("token");

		refno = merchanttxID;

		packageName = intent.getStringExtra("packageName");
		paymentType = intent.getStringExtra("paymentType");
		summary = intent.getBooleanExtra("summary", false);

		final TextView amtText = (TextView) findViewById(R.id.textDonationAmount);
		// Float.valueOf throws on a missing or non-numeric amount extra.
		Float tempAmt = Float.valueOf(amount);

		amtText.setText(String.format("%.2f", tempAmt));
		// Converts to whole cents by truncation, e.g. "12.50" gives 1250.
		pay_amount = (int) (tempAmt * 100);

		final TextView refnoText = (TextView) findViewById(R.id.TextDonationRef);
		refnoText.setText(refno);

		jwt = intent.getStringExtra("jwt");
		
		// The init-pay request runs on its own thread, but join makes onCreate wait for it, so
		// qrData is set before QRData parses it and before any tap can use it.
		FetchQRProcess fetchQRProcess = new FetchQRProcess(jwt, pg_url, cepasMgr);
		Thread fetchThread = new Thread(fetchQRProcess);
		fetchThread.start();
		try {
			fetchThread.join();
		} catch (InterruptedException e) {
			// An interruption is only logged; onCreate goes on with whatever response has been
			// stored, which may be null.
			e.printStackTrace();
		}
		qrData = fetchQRProcess.getResponse();
		
		QRData qrPayload = new QRData(qrData);
		
		this.returnABLTXn = qrPayload.getRefNo();
		
		tvResult = (TextView) findViewById(R.id.tvResult);

		tvInstructions = (TextView) findViewById(R.id.tvInstructions);
		Noofattamp = (TextView) findViewById(R.id.countRetry);

		mAdapter = NfcAdapter.getDefaultAdapter(this);
		// FLAG_ACTIVITY_SINGLE_TOP delivers the dispatched tag to onNewIntent of this instance
		// instead of starting a new activity.
		mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);

		try {
			ndef.addDataType("*/*"); /* Handles all MIME based dispatches. */
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException("fail", e);
		}
		IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		tech.addDataScheme("com.zalnovex.cepas2");
		mFilters = new IntentFilter[] { ndef, tech, new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) };

		// Each inner array is one tech combination, so a tag supporting NfcA alone or NfcB alone
		// qualifies.
		techListsArray = new String[][] { new String[] { NfcA.class.getName() }, new String[] { NfcB.class.getName() } };

		// back button
		Button backbutton = (Button) findViewById(R.id.back_button);
		backbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks a user cancel before finish() forwards these values; newbalance is set to
				// the payment amount, as on the other non-success exits.
				statusCode = "60005";
				returnABLTXn = "back";
				ablStatus = "fail";
				canID = "0";
				newbalance = amount;
				finish();
			}

		});

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Foreground dispatch is enabled on each resume and disabled in onPause, so taps reach
		// this activity only while it is in front.
		mAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());

		if (mAdapter.isEnabled()) {
			mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, techListsArray);
		} else {

			// Returning from the settings screen calls onResume again, which checks NFC once more.
			checkNFCMsg();
		}
		
	}

	@Override
	public void finish() {
		// Every exit path, success or failure, passes through this override, so LoadingActivity
		// always starts with the result fields, null where a path left them unset.
		Intent intent = new Intent(this, LoadingActivity.class);
		
		intent.putExtra("ablStatus", ablStatus);
		intent.putExtra("statusCode", statusCode);
		intent.putExtra("cardID", canID);
		intent.putExtra("finalamount", newbalance);
		intent.putExtra("originalamount", beforeBal);
		intent.putExtra("returnABLTXn", returnABLTXn);
		
		// pass talritix parameter
		intent.putExtra("summary", summary);
		intent.putExtra("packageName", packageName);
		intent.putExtra("token", token);
		intent.putExtra("transactionID", merchanttxID);
		intent.putExtra("merchantID", merchantID);
		intent.putExtra("paymentType", paymentType);

		startActivity(intent);
		// super.finish closes this screen only after LoadingActivity has been launched.
		super.finish();
	}

	@Override
	public void onBackPressed() {
	}

	/*
	 * Processing the event of tapping the NFC cards
	 */
	@Override
	public void onNewIntent(Intent intent) {
		/*
		 * when NFC tapped after transaction done, pass
		 */
		if (done_flag) {
			return;
		}

		// A tap while the last tap's debit is still running is ignored too.
		if (thread != null && thread.isAlive()) {
			return;
		}
		// A new Thread is built for each tap because a Thread can be started only once.
		thread = new Thread(this);

		// To start the CEPAS transaction
		Tag mTagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

		if (mTagFromIntent != null) {

			// Tags without IsoDep support are ignored: no dialog is shown and no thread is
			// started.
			isoDep = IsoDep.get(mTagFromIntent);
			if (isoDep != null) {
				mProgressDialog = new ProgressDialog(ScanPaymentActivity.this);
				mProgressDialog.setTitle("Processing..");
				mProgressDialog.setMessage("Please do not remove card.");
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setProgress(0);
				// Max 60 with steps of 10, added by handler on PROCESSING and PRE_PROCESSING
				// messages.
				mProgressDialog.setMax(60);
				mProgressDialog.show();
				// isoDep must be set before the thread starts, since run() reads it through
				// readIsoDep.
				thread.start();
			}
		}
	}

	/**
	 * Written in onNewIntent on the main thread and used by readIsoDep on the worker thread.
	 */
	IsoDep isoDep = null;
	/**
	 * Payment payload from the init-pay request; every debit passes it to debitPurseOptJwt.
	 */
	String qrData = null;
	private Thread thread;

	DecimalFormat df = new DecimalFormat("0.00");

	@Override
	public void run() {

		// Runs on the worker thread started by onNewIntent.
		debitResponse = readIsoDep();

		// A null response posts nothing, so the progress dialog stays open.
		if (debitResponse != null) {
			canID = debitResponse.getCan();
			returnMsg = debitResponse.getResponseMsg();

			// When the status ordinal is 2, the result is parsed and the screen finished here; any
			// other status goes to handler.
			if (debitResponse.getDebitStatus().ordinal() == 2)

			{
				String[] splitStr = debitResponse.getResponseMsg().split("\\s+");
				// Takes the last whitespace-separated word and keeps the text after "$", e.g. a
				// last word "$12.34" gives "12.34".
				newbalance = splitStr[splitStr.length - 1];
				String[] newbalanceStr = (newbalance).split("\\$");
				newbalance = newbalanceStr[1];

				// Takes the second word and drops everything from the first comma, e.g.
				// "Successful," gives "Successful".
				ablStatus = splitStr[1];
				ablStatus = (ablStatus.split(",")[0]);

				canID = debitResponse.getCan();
				statusCode = "20000";

				// On this path finish is called straight from the worker thread.
				finish();
			} else {

				// Other statuses are posted as their ordinal so that handler updates the views on
				// the main thread.
				handler.sendEmptyMessage(debitResponse.getDebitStatus().ordinal());
			}
		}

	}

	/**
	 * Created with the activity on the main thread, so its messages run there; it is also passed
	 * into the CepasManager balance read and debit calls.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// msg.what holds a DebitStatus ordinal, from run() or from any other holder of
			// handler.
			if (msg.what == DebitStatus.SUCCESS.ordinal()) {
				mProgressDialog.dismiss();
				if (debitResponse != null) {
					tvResult.setText(debitResponse.getResponseMsg());
				}
				tvInstructions.setText("You can remove card from the phone");
				done_flag = true;
				retap_flag = false;

			} else if (msg.what == DebitStatus.PROCESSING.ordinal()) {
				mProgressDialog.incrementProgressBy(10);
			} else if (msg.what == DebitStatus.RETAP.ordinal()) {
				--tap_counter;
				mProgressDialog.dismiss();

				if (debitResponse != null) {
					tvInstructions.setText(debitResponse.getResponseMsg());
				}

				String insufficientFundsMsg = "Insufficient balance";
				String unsupportedCardMsg = "Unsupported card";
				String noNetworkMsg = "No network detected";
				String paymentLimitMsg = "Payment Limit Exceeded";
				String balanceLimitMsg = "Card balance exceeded limit";
				String futureDatedMsg = "Card is Future Dated";
				String expiredCardMsg = "Card is Expired";
				String refNoExpiredMsg = "Ref No Expired";
				String zeroAmountMsg = "Debit Amount can't be Zero or Negative";
				String disabledCardMsg = "Card is Disabled";
				String refundedCardMsg = "Card has been Refunded";
				String surrenderedCardMsg = "Card has been Surrendered";
				String notIssuedMsg = "Card is Not Issued";
				String badDebtMsg = "Host will not check bad debt status alone";
				String errorMsg = "ERROR";
				String cardRemovedMsg = "Card Removed before Completion";
				String readErrorMsg = "Error Reading Card";
				String unableReadMsg = "Unable to read card";
				
				// Checks run top to bottom on lowercased substrings, and the first match wins.
				// "ERROR" is checked last, since "Error Reading Card" contains it. A message that
				// matches nothing leaves statusCode unchanged.
				if ((debitResponse.getResponseMsg().toLowerCase()).contains(insufficientFundsMsg.toLowerCase())) {
					tvInstructions.setText("Card does not have sufficient funds for this transaction.");
					tvResult.setText("Please use another card.");
					statusCode = "40202";

				} else if ((debitResponse.getResponseMsg().toLowerCase()).contains(unsupportedCardMsg.toLowerCase())) {
					tvInstructions.setText("Unsupported card");
					tvResult.setText("Please retry using an ez-link card");
					statusCode = "40301";

				} else if ((debitResponse.getResponseMsg().toLowerCase()).contains(noNetworkMsg.toLowerCase())) {
					tvInstructions.setText("No network detected");
					tvResult.setText("Check your network settings and try again when network is available.");
					statusCode = "40701";

				} else if ((debitResponse.getResponseMsg().toLowerCase()).contains(paymentLimitMsg.toLowerCase())) {
					tvInstructions.setText("Card does not have sufficient funds for this transaction. ");
					tvResult.setText("Please use another card.");
					statusCode = "40201";

				} else if ((debitResponse.getResponseMsg().toLowerCase()).contains(balanceLimitMsg.toLowerCase())) {
					tvInstructions.setText("Maximum amount for card balance reached.");
					tvResult.setText("Card can only store up to a maximum of $500.");
					statusCode = "40203";

				} else if ((debitResponse.getResponseMsg().toLowerCase()).contains(futureDatedMsg.toLowerCase())) {
					tvInstructions.setText("Invalid card");
					tvResult.setText("Please use another card.");
					statusCode = "40103";

				} else if ((debitResponse.getResponseMsg().toLowerCase()).contains(expiredCardMsg.toLowerCase())) {
					tvInstructions.setText("Card has expired.");
					tvResult.setText("Please use another card.");
					statusCode = "40102";

				} else if ((debitResponse.getResponseMsg().toLowerCase()).contains(refNoExpiredMsg.toLowerCase())) {
					tvInstructions.setText("The session has expired.");
					tvResult.setText("Return to the previous screen and try again.");
					statusCode = "40702";

				} else if ((debitResponse.getResponseMsg().toLowerCase()).contains(zeroAmountMsg.toLowerCase())) {
					tvInstructions.setText("Unable to process transaction.");
					tvResult.setText("Please check that the payment amount is correct.");
					statusCode = "40204";

				} else if ((debitResponse.getResponseMsg().toLowerCase()).contains(disabledCardMsg.toLowerCase())) {
					tvInstructions.setText("Card is disabled.");
					tvResult.setText("Please use another card.");
					statusCode = "40101";

				} else if ((debitResponse.getResponseMsg().toLowerCase()).contains(refundedCardMsg.toLowerCase())) {
					tvInstructions.setText("Invalid card");
					tvResult.setText("Please use another card.");
					statusCode = "40401";

				} else if ((debitResponse.getResponseMsg().toLowerCase()).contains(surrenderedCardMsg.toLowerCase())) {
					tvInstructions.setText("Invalid card");
					tvResult.setText("Please use another card.");
					statusCode = "40402";

				} else if ((debitResponse.getResponseMsg().toLowerCase()).contains(notIssuedMsg.toLowerCase())) {
					tvInstructions.setText("Invalid card");
					tvResult.setText("Please use another card.");
					statusCode = "40403";

				} else if ((debitResponse.getResponseMsg().toLowerCase()).contains(badDebtMsg.toLowerCase())) {
					tvInstructions.setText("Card error.");
					tvResult.setText("Please use another card.");
					statusCode = "40501";

				} else if ((debitResponse.getResponseMsg().toLowerCase()).contains(cardRemovedMsg.toLowerCase())) {
					tvInstructions.setText("Card removed before completion.");
					tvResult.setText("Please try again.");
					statusCode = "40703";

				} else if ((debitResponse.getResponseMsg().toLowerCase()).contains(readErrorMsg.toLowerCase())) {
					tvInstructions.setText("Unable to read card.");
					tvResult.setText("Please re-tap your card or use another card.");
					statusCode = "40104";

				} else if ((debitResponse.getResponseMsg().toLowerCase()).contains(unableReadMsg.toLowerCase())) {
					tvInstructions.setText("Unable to read card.");
					tvResult.setText("Please re-tap your card or use another card.");
					statusCode = "40105";
					
				} else if ((debitResponse.getResponseMsg().toLowerCase()).contains(errorMsg.toLowerCase())) {
					tvInstructions.setText("Invalid card.");
					tvResult.setText("Please use another card.");
					statusCode = "40601";
				}

				// retap_flag is passed as true to the next debitPurseOptJwt call.
				done_flag = false;
				retap_flag = true;

			} else if (msg.what == DebitStatus.FAIL.ordinal()) {
				mProgressDialog.dismiss();
				String refNoExpiredMsg = "Ref No Expired";
				// A session-expired failure ends the screen at once; any other failure shows a
				// dialog whose Ok button ends it.
				if ((debitResponse.getResponseMsg().toLowerCase()).contains(refNoExpiredMsg.toLowerCase())) {
					statusCode = "40702";
					returnABLTXn = "expire";
					ablStatus = "fail";
					canID = "0";
					newbalance = amount;

					finish();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(ScanPaymentActivity.this);
					builder.setTitle("Transaction is unsuccessful!");
					builder.setMessage("Maximum retries exceeded, you cannot retry again.");

					builder.setCancelable(true);
					builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							// A retap that earlier set 40301 keeps that code and reports a zero
							// starting balance; every other failure becomes 60001.
							if (statusCode == "40301") {
								beforeBal = "0";
								statusCode = "40301";
							} else {
								statusCode = "60001";
							}

							returnABLTXn = "max";
							ablStatus = "fail";
							canID = "0";
							newbalance = amount;
							finish();
						}
					});

					final AlertDialog alert = builder.create();

					alert.show();

				}

			} else if (msg.what == DebitStatus.PRE_PROCESSING.ordinal()) {
				mProgressDialog.incrementProgressBy(10);
			}
		}
	};

	/*
	 * Reads the purse balance and debits the card
	 * 
	 * @return debit response, a retap one if the card could not be read
	 */
	private DebitResponse readIsoDep() {

		DebitResponse debitResponse = null;

		// A fresh CepasManager per tap, replacing the one built in onCreate.
		cepasMgr = new CepasManager(getResources().getString(R.string.url), getResources().openRawResource(R.raw.ca), 5);
		try {
			// An IOException from connect skips the balance read and debit and goes straight to
			// the retap response.
			isoDep.connect();

			Integer beforeBal1 = cepasMgr.readPurseBalance(isoDep, handler);
			if (beforeBal1 != null) {
				beforeBal = beforeBal1.toString();
				// Turns integer cents into dollars and pence by digit count, e.g. 7 gives "0.07",
				// 45 gives "0.45", 1234 gives "12.34".
				if (beforeBal.length() == 1) {
					dollar = "0";
					pence = "0" + beforeBal;
				} else if (beforeBal.length() == 2) {
					dollar = "0";
					pence = beforeBal;
				} else if (beforeBal.length() == 3) {
					dollar = beforeBal.substring(0, 1);
					pence = beforeBal.substring(1, 3);
				} else if (beforeBal.length() == 4) {
					dollar = beforeBal.substring(0, 2);
					pence = beforeBal.substring(2, 4);
				} else if (beforeBal.length() == 5) {
					dollar = beforeBal.substring(0, 3);
					pence = beforeBal.substring(3, 5);
				}

				// A balance of six or more digits matches no branch, so dollar and pence keep
				// their values from an earlier tap, or null on the first.
				beforeBal = (dollar + "." + pence);
			}

			// A TagLostException or IOException asks for a retap with the handler's own message.
			// TagLostException is a subclass of IOException, so its catch must come first.
			debitResponse = cepasMgr.debitPurseOptJwt(isoDep, qrData, handler, retap_flag);
		} catch (TagLostException e) {
			debitResponse = new DebitResponse(DebitStatus.RETAP, null, "Card Removed before Completion");
		} catch (IOException e) {
			debitResponse = new DebitResponse(DebitStatus.RETAP, null, "Error Reading Card");
		}

		// Close runs whether or not the debit threw, so the tag link is released before the next
		// tap.
		try {
			isoDep.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return debitResponse;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with enableForegroundDispatch in onResume; an open progress dialog is dismissed so
		// that it does not outlive the pause.
		mAdapter.disableForegroundDispatch(this);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private void checkNFCMsg() {
		// Not cancelable, so the dialog stays until Settings is chosen.
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("NFC is not activated.").setCancelable(false).setMessage("Please turn on NFC to use " + this.getResources().getString(R.string.app_name) + ".").setNegativeButton("Settings", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_NFC_SETTINGS exists only from Jelly Bean on; older versions open the
				// wireless settings.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
				} else {
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		}).show();
	}

	private void showToast(String msg) {
		// The newlines around the message pad the toast above and below.
		Toast toast = Toast.makeText(getApplicationContext(), "\n" + msg + "\n", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}
	
	/**
	 * Static, so it holds no reference to the activity; onCreate reads the result through
	 * getResponse after joining the thread.
	 */
	private static class FetchQRProcess implements Runnable {

		String jwt;
		String pg_url;
		private String response = null;
		CepasManager cepasManager;

		FetchQRProcess(String jwt, String pg_url, CepasManager cepasMgr) {
			this.jwt = jwt;
			this.pg_url = pg_url;
			this.cepasManager = cepasMgr;
		}

		@Override
		public void run() {
			// Stores the reply of the remote init-pay call, which onCreate turns into qrData.
			this.response = cepasManager.requestInitPayRemote(jwt, pg_url);
		}

		public String getResponse() {
			return response;
		}

		public void setResponse(String response) {
			this.response = response;
		}
	}

}
