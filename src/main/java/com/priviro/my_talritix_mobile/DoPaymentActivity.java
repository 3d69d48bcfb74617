/*
 * Runs the middle step of a card top-up: onCreate copies card, amount and payment-link extras from
 * the launching intent, and startPayment hands them to AutoPaymentActivity for a result with
 * request code 1. onActivityResult then reads the returned code; on code 1 a background task,
 * bounded by a 16-second TaskKiller timer, may store the card through NFCDateSource as the single
 * ticked recurring card. Every branch of onActivityResult ends by opening TopupStatusActivity with
 * a Transstatus of Successful or Unsuccessful and calling finish. The ProgressDialog field is
 * shared by both tasks and the lifecycle methods, and callers dismiss and null it before showing
 * another. NFC foreground dispatch is enabled only between onResume and onPause.
 */
package com.priviro.my_talritix_mobile;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talritix.security.EZLEncryption;
import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.models.CreditCard;
import com.priviro.my_talritix_mobile.models.CreditCardTransaction;
import com.priviro.my_talritix_mobile.models.SharedValue;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows only the loading layout and a spinner; its work is forwarding the top-up data to
 * AutoPaymentActivity and turning that activity's reply into a status screen.
 */
public class DoPaymentActivity extends Activity {
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	/**
	 * Set in onActivityResult in the dd MMM yyyy, h.mm a pattern and passed to every status screen
	 * as dateTimeNow.
	 */
	private String dateTimeNow;

	// nfc data
	private String cvv, numCC, expiryCC, Can, ExpiryDate, PurseBal, EMsg,
			refNum, CardVa, reCurrent, RecurrentID, InitialPaymentLinks,
			RecurrentPaymentLink;

	/**
	 * Card details from the CCDetails extra; sent on as CCDetails2 for recurring payments, then
	 * nulled in place once AutoPaymentActivity has been started.
	 */
	private String[] ccArray;
	private String[] ccArray2;

	/**
	 * Most of these come from the launching intent and are forwarded to AutoPaymentActivity;
	 * PartialPAN, PaymentType and CCExpiryDate are filled only from the reply in onActivityResult
	 * and feed the stored CreditCard.
	 */
	private String ConvenientFee, TopupAmount, userField1, cardName,
			Recurring, NRIC, PaymentType, CCExpiryDate, PartialPAN;

	/**
	 * Reassigned to a fresh NFCDateSource and reopened by each storage method, which closes it
	 * again on its normal path.
	 */
	NFCDateSource datasource;

	/**
	 * The endpoint fields are filled in onCreate and again in onResume from SharedValue.
	 * ResponseCode is set by the storage task: "20000" marks a finished path and is the only value
	 * the status intents report as Successful, while "80000" marks a failed storage step.
	 */
	private String enRecurrentID, deRecurrentID, fIlex, NAMESPACE, METHOD_NAME,
			URL, SOAP_ACTION, ResponseCode;

	/**
	 * Passed to enableForegroundDispatch in onResume; the filter matches ACTION_TECH_DISCOVERED
	 * and the tech lists come from NfcDispatchInfo.
	 */
	private IntentFilter[] intentFilterArray;
	private String[][] techListsArray;
	private String texttasdField = "";

	DoPaymentActivity activity = this;

	/**
	 * The single spinner shared by both AsyncTasks and the lifecycle methods; showToast4
	 * overwrites it, so callers dismiss and null any earlier one first.
	 */
	ProgressDialog dialog;

	/**
	 * Only touched by closeToast2, which dismisses it and nulls it.
	 */
	ProgressDialogFragment customDialog;

	DecimalFormat df = new DecimalFormat("0.00");
	// Date format
	DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS",
			Locale.ENGLISH);
	// get current date time with Date()
	Date date2 = new Date();
	/**
	 * Formatted once when the instance is built, as 17 digits of year, month, day, 24-hour hour,
	 * minute, second and millisecond; registerCANID stores this creation-time stamp rather than
	 * the moment of registration.
	 */
	private String currentDateTime = dateFormat.format(date2);

	/**
	 * Builds and shows the non-cancelable spinner dialog; posting through runOnUiThread lets
	 * background code call it, and from the UI thread the Runnable runs at once.
	 */
	public void showToast4() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				dialog = new ProgressDialog(DoPaymentActivity.this,
						ProgressDialog.THEME_HOLO_DARK);

				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage("Please wait while your transaction is being processed.");
				dialog.setTitle("Processing");
				dialog.setCancelable(false);

				dialog.show();
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		setFinishOnTouchOutside(false);

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		if (SharedValue.getEnviroment() != null
				&& SharedValue.getEnviroment().equals("UAT")) {

			SOAP_ACTION = "http://tempuri.org/FT01Q_CheckConvenienceFee";
			METHOD_NAME = "FT01Q_CheckConvenienceFee";
			NAMESPACE = "http://tempuri.org/";
			URL = SharedValue.host("203.0.113.10");
			fIlex = "/WebServices/FTS/WSOFTS/WSOFTS.asmx";
		} else {
			SOAP_ACTION = "http://tempuri.org/FT01Q_CheckConvenienceFee";
			METHOD_NAME = "FT01Q_CheckConvenienceFee";
			NAMESPACE = "http://tempuri.org/";
			URL = SharedValue.host("203.0.113.10");
			fIlex = "/WebServices/FTS/WSOFTS/WSOFTS.asmx";
		}

		setFinishOnTouchOutside(false);

		// Null on devices without NFC, which is why onResume and onPause check before touching it.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// Handle all of our received NFC intents in this activity.
		pendingIntent = PendingIntent
				.getActivity(
						this,
						0,
						new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
						0);

		// Foreground dispatch delivers matching tags through pendingIntent, whose
		// FLAG_ACTIVITY_SINGLE_TOP routes them to this running instance rather than a new one.
		IntentFilter ndefDetected = new IntentFilter(
				NfcAdapter.ACTION_TECH_DISCOVERED);
		intentFilterArray = new IntentFilter[] { ndefDetected };

		techListsArray = NfcDispatchInfo.techListsArray;

		// Any key the launcher omits leaves its field null; a null Recurring makes startPayment's
		// equals call throw, which sends the flow to its failure branch.
		Intent intentPass = getIntent();
		cvv = intentPass.getStringExtra("cvv");
		numCC = intentPass.getStringExtra("numCC");
		expiryCC = intentPass.getStringExtra("expiryCC");

		Can = intentPass.getStringExtra("Can");
		ExpiryDate = intentPass.getStringExtra("ExpiryDate");
		PurseBal = intentPass.getStringExtra("PurseBal");

		this.cardName = intentPass.getStringExtra("cardName");
		this.NRIC = intentPass.getStringExtra("NRIC");
		this.Recurring = intentPass.getStringExtra("Recurring");

		ConvenientFee = intentPass.getStringExtra("ConvenientFee");
		TopupAmount = intentPass.getStringExtra("TopupAmount");
		userField1 = intentPass.getStringExtra("userField1");

		CardVa = intentPass.getStringExtra("CardVa");

		ccArray = intentPass.getStringArrayExtra("CCDetails");
		ccArray2 = intentPass.getStringArrayExtra("CCDetails2");

		// Recurring, TopupAmount and ccArray are read a second time with the same keys, so they
		// keep the same values.
		Recurring = intentPass.getStringExtra("Recurring");
		TopupAmount = intentPass.getStringExtra("TopupAmount");
		this.reCurrent = intentPass.getStringExtra("reCurrent");

		this.InitialPaymentLinks = intentPass
				.getStringExtra("InitialPaymentLinks");
		this.ccArray = intentPass.getStringArrayExtra("CCDetails");
		this.RecurrentPaymentLink = intentPass
				.getStringExtra("RecurrentPaymentLink");

		// startPayment only starts the AsyncTask, so this catch covers errors in starting it;
		// failures inside the task are handled in its onPostExecute.
		try {
			startPayment();
		} catch (Exception ex) {

			Intent intentwelcome = new Intent(this, TapCardActivity.class);
			intentwelcome.putExtra("showWelcome", "No");

			intentwelcome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intentwelcome);
			showToastLong("Payment Failed.");
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
		}
		// Android requires foreground dispatch to be disabled before the activity leaves the
		// foreground; this pairs with the enable call in onResume.
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Whenever this activity regains focus, enable our desire to handle
		// NFC.
		if (SharedValue.getEnviroment() != null
				&& SharedValue.getEnviroment().equals("UAT")) {

			SOAP_ACTION = "http://tempuri.org/FT01Q_CheckConvenienceFee";
			METHOD_NAME = "FT01Q_CheckConvenienceFee";
			NAMESPACE = "http://tempuri.org/";
			URL = SharedValue.host("203.0.113.10");
			fIlex = "/WebServices/FTS/WSOFTS/WSOFTS.asmx";
		} else {
			SOAP_ACTION = "http://tempuri.org/FT01Q_CheckConvenienceFee";
			METHOD_NAME = "FT01Q_CheckConvenienceFee";
			NAMESPACE = "http://tempuri.org/";
			URL = SharedValue.host("203.0.113.10");
			fIlex = "/WebServices/FTS/WSOFTS/WSOFTS.asmx";
		}

		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					intentFilterArray, techListsArray);
		}

	}

	/**
	 * Enlarges the toast text by taking the first child of the toast's view as its TextView, which
	 * relies on the default toast view being a LinearLayout; both toast helpers post to the UI
	 * thread so background code can call them.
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
				LinearLayout toastLayout = (LinearLayout) toast.getView();
				TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setPadding(20, 20, 20, 20);
				toastTV.setTextSize(16);
				toast.show();
			}
		});
	}

	@SuppressWarnings("unused")
	private void startPayment() {
		// The task only builds and starts the intent; onPreExecute shows the spinner before it,
		// and onPostExecute wipes the card data after it.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean success = false;
				try {
					Intent intent;

					// Recurring payments pass the recurring link and the card-detail array; others
					// pass the initial links instead. Both go to AutoPaymentActivity with the
					// shared extras below.
					if (Recurring.equals("Yes")) {
						intent = new Intent(DoPaymentActivity.this,
								AutoPaymentActivity.class);
						intent.putExtra("RecurrentPaymentLink",
								RecurrentPaymentLink);
						intent.putExtra("CCDetails2", ccArray);

					} else {
						intent = new Intent(DoPaymentActivity.this,
								AutoPaymentActivity.class);
						intent.putExtra("InitialPaymentLinks",
								InitialPaymentLinks);
					}

					intent.putExtra("numCC", numCC);
					intent.putExtra("expiryCC", expiryCC);
					intent.putExtra("cvv", cvv);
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
					// onActivityResult does not check this request code, so any result delivered
					// to this activity is treated as the payment reply.
					DoPaymentActivity.this.startActivityForResult(intent, 1);

					success = true;
				} catch (Exception ex) {
					success = false;
				}

				return success;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}

					// all not in use already
					RecurrentPaymentLink = "";
					InitialPaymentLinks = "";
					cvv = "";
					expiryCC = "";
					numCC = "";

					// Clears the array in place, so every holder of this reference sees nulls; a
					// null ccArray throws here, and because this is the last step the empty catch
					// skips nothing else.
					Arrays.fill(ccArray, null);

				} catch (Exception e) {
				}

				// On success the activity stays open and waits for onActivityResult; on failure it
				// returns to TapCardActivity, clearing the activities above it.
				if (result) {
				} else {
					Intent intentwelcome = new Intent(DoPaymentActivity.this,
							TapCardActivity.class);
					intentwelcome.putExtra("showWelcome", "No");

					intentwelcome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					DoPaymentActivity.this.startActivity(intentwelcome);
					showToastLong("Payment Failed.");
					finish();
				}

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}

				showToast4();
			}
		}.execute();

	}

	/**
	 * Dismisses customDialog on the UI thread and ignores any error from dismissing it.
	 */
	public void closeToast2() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (customDialog != null) {
						customDialog.dismiss();
						customDialog = null;
					}
				} catch (Exception e) {
				}
			}
		});

	}

	/**
	 * Runs the EZLEncryption token call chosen by task, using Can and PartialPAN. A positive
	 * return counts as failure and leaves the target field unchanged; otherwise the output token
	 * text goes to deRecurrentID for Decrypt or to RecurrentID for Encrypt. Any other task string
	 * does nothing, and exceptions are only printed.
	 */
	public void deCCC(String Token, String task) {
		long callResult = 0;
		StringBuilder lOutputVersionInfo = new StringBuilder();
		StringBuilder lOutputTokenID = new StringBuilder();
		try {
			EZLEncryption lEZLEncryption = new EZLEncryption();
			lEZLEncryption.Crypto(PartialPAN, Can);
			lEZLEncryption.Crypto(PartialPAN, Can);

			if (task.equals("Decrypt")) {
				callResult = lEZLEncryption.EZL_TOKEN_decrypt(Can,
						Token, PartialPAN, lOutputTokenID,
						lOutputVersionInfo);

				if (callResult > 0) {
					texttasdField = "";

				} else {
					deRecurrentID = lOutputTokenID.toString();
				}
			} else if (task.equals("Encrypt")) {
				callResult = lEZLEncryption.EZL_TOKEN_encrypt(Can,
						Token, PartialPAN, lOutputTokenID,
						lOutputVersionInfo);

				if (callResult > 0) {
					texttasdField = "";

				} else {
					RecurrentID = lOutputTokenID.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Encrypts RecurrentID through deCCC and saves a CreditCard built from the fields
	 * onActivityResult filled, marked as last ticked with the current time; it returns true only
	 * when the create call completed.
	 */
	public Boolean writeRecurrent() {
		boolean success = false;
		try {
			datasource = new NFCDateSource(DoPaymentActivity.this);
			datasource.open();
			texttasdField = "";

			SimpleDateFormat dateFormat1 = new SimpleDateFormat(
					"yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
			// get current date time with Date()
			Date date = new Date();
			String currentDateTime1 = dateFormat1.format(date);

			// A failed encryption leaves RecurrentID null, so nothing is stored.
			String plainRecurrentID = RecurrentID;
			// Clearing the field before the call means a failed encryption cannot leave the plain
			// value behind; a null field then throws at RecurrentID.toString() below, and the
			// outer catch returns false.
			RecurrentID = null;
			deCCC(plainRecurrentID, "Encrypt");

			datasource.getCCTickCountByCANID(Can.toString());
			datasource.getCCTickCountByCANnRECURRENTID(Can.toString(),
					RecurrentID.toString());
			datasource.getCCTickCount();
			datasource.close();

			try {
				CreditCard creditcard = new CreditCard();

				// Each toString call throws on a null field, and the inner catch turns that into
				// false after closing the datasource.
				creditcard.setPartialPAN(PartialPAN.toString());
				creditcard.setCanID(Can.toString());
				creditcard.setRecurrentID(RecurrentID.toString());
				creditcard.setPaymentType(PaymentType.toString());
				creditcard.setCcExpiryDate(CCExpiryDate.toString());
				creditcard.setLastTick("Yes");
				creditcard.setLastUsed(currentDateTime1);
				datasource = new NFCDateSource(DoPaymentActivity.this);
				datasource.open();

				datasource.create(creditcard);

				datasource.getCCCount();

				texttasdField = "";

				datasource.close();

				success = true;
			} catch (Exception e) {
				e.printStackTrace();
				datasource.close();
				success = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (datasource != null) {
				datasource.close();
			}
			success = false;
		}

		return success;

	}

	/**
	 * Marks the card with the current RecurrentID as last ticked; unlike the other storage methods
	 * it has no catch, so errors reach the caller.
	 */
	public void updateRecurrent() {
		datasource = new NFCDateSource(DoPaymentActivity.this);
		datasource.open();
		datasource.updateCCLastTick("Yes", RecurrentID);
		datasource.close();

	}

	/**
	 * Must run before writeRecurrent so that afterwards only the newly stored card carries
	 * LastTick Yes; returns false on any exception.
	 */
	public boolean writeAlLTickToNo() {
		boolean success = false;

		try {
			datasource = new NFCDateSource(DoPaymentActivity.this);
			datasource.open();

			// set the check tick to no for all fields
			datasource.setCCLastTickToNo();
			datasource.close();
			success = true;

		} catch (Exception e) {
		}

		return success;
	}

	/**
	 * Adds a CreditCardTransaction row for the card ID with "NA" spare fields and the activity's
	 * creation timestamp; logging Can throws if Can is null, which returns false before the row is
	 * created.
	 */
	protected Boolean registerCANID(final String canID) {
		Boolean success = false;
		try {
			datasource = new NFCDateSource(DoPaymentActivity.this);
			datasource.open();
			CreditCardTransaction carditcardtransaction = new CreditCardTransaction();

			carditcardtransaction.setCanID(canID);
			carditcardtransaction.setLastUsed(currentDateTime);
			carditcardtransaction.setSpareField1("NA");
			carditcardtransaction.setSpareField2("NA");
			carditcardtransaction.setSpareField3("NA");
			carditcardtransaction.setSpareField4("NA");
			Log.i(" registerCANID currentDateTime", currentDateTime);
			Log.i("registerCANID ", Can.toString());

			datasource.create(carditcardtransaction);

			datasource.close();
			success = true;

		} catch (Exception e) {
			success = false;
		}

		return success;
	}

	/**
	 * Every exit path in this class calls finish, so the card and link fields are blanked whenever
	 * this activity leaves by its own code.
	 */
	@Override
	public void finish() {
		super.finish();
		cvv = "";
		numCC = "";
		expiryCC = "";
		InitialPaymentLinks = "";
		RecurrentPaymentLink = "";
	}

	/**
	 * The reply's values replace the fields set in onCreate, so the Recurring and reCurrent
	 * returned here decide whether the card is stored.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Expects a reply intent with extras. A missing Code reads as 0 and lands in the failure
		// branch, 1 starts the storage task, and any other positive code is translated. For
		// example, Code 3 shows translateCode(3) and opens the status screen as Unsuccessful.
		Bundle extras = data.getExtras();
		int returnedCode = extras.getInt("Code");
		userField1 = data.getStringExtra("userField1");
		Can = data.getStringExtra("Can");
		refNum = data.getStringExtra("refNum");
		EMsg = data.getStringExtra("EMsg");
		reCurrent = data.getStringExtra("reCurrent");
		Recurring = data.getStringExtra("Recurring");
		TopupAmount = data.getStringExtra("TopupAmount");

		System.out.println("xxxxxxRecurring: " + Recurring);

		PartialPAN = data.getStringExtra("PartialPAN");
		RecurrentID = data.getStringExtra("RecurrentID");
		PaymentType = data.getStringExtra("PaymentType");
		CCExpiryDate = data.getStringExtra("CCExpiryDate");
		SimpleDateFormat dateFormat1 = new SimpleDateFormat(
				"dd MMM yyyy, h.mm a", Locale.ENGLISH);
		Date date = new Date();
		dateTimeNow = dateFormat1.format(date);

		if (returnedCode > 0) {
			if (returnedCode != 1) {
				texttasdField = "";
				showToastLong(ErrorcodeHandler.translateCode(returnedCode));
				Intent intent = new Intent(DoPaymentActivity.this,
						TopupStatusActivity.class);
				intent.putExtra("userField1", userField1);
				texttasdField = "";
				intent.putExtra("TopupAmount", TopupAmount);
				intent.putExtra("dateTimeNow", dateTimeNow);
				intent.putExtra("Transstatus", "Unsuccessful");
				intent.putExtra("showWelcome", "No");

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				DoPaymentActivity.this.startActivity(intent);
				finish();
			} else {

				try {
					new AsyncTask<Void, Void, Boolean>() {

						@Override
						protected Boolean doInBackground(Void... params) {
							// cancel this task if it runs too long
							Timer timer = new Timer();
							// TaskKiller cancels this task after 16000 ms, and each branch cancels
							// the timer once it settles. After cancellation AsyncTask calls
							// onCancelled(Boolean) instead of onPostExecute, and that override's
							// super call reaches onCancelled(), which moves to the status screen.
							timer.schedule(new TaskKiller(this), 16000);

							Boolean success;
							try {
								// check if have payment link to register
								if (Recurring == null) {

									ResponseCode = "20000";
									timer.cancel();

									success = true;

								} else {
									// Only a non-recurring payment with reCurrent Yes stores the
									// card; every other combination finishes with "20000" without
									// touching storage.
									if (Recurring.equals("No")) {
										if (reCurrent != null) {
											if (reCurrent.equals("Yes")) {

												// The steps run in order: untick all cards, store
												// this one, record the card ID, then delete cards
												// with another RecurrentID. Any failed step sets
												// "80000" and stops the chain.
												if (writeAlLTickToNo() == true) {
													// final writing
													success = writeRecurrent();
													if (success) {

														success = registerCANID(Can);
														if (success) {

															// remove the other saved cards
															try {
																DoPaymentActivity.this.datasource = new NFCDateSource(
																		DoPaymentActivity.this);
																DoPaymentActivity.this.datasource
																		.open();
																// RecurrentID here already holds the encrypted value
																// writeRecurrent stored, so only that card survives.
																DoPaymentActivity.this.datasource
																		.deleteCCNOTRecurrentID(RecurrentID);

																DoPaymentActivity.this.datasource
																		.getCCCount();
																DoPaymentActivity.this.datasource
																		.close();

																texttasdField = "";
																timer.cancel();
																ResponseCode = "20000";
																success = true;
															} catch (Exception e) {
																ResponseCode = "80000";
																timer.cancel();
																success = false;
															}

														} else {
															ResponseCode = "80000";
															timer.cancel();
															success = false;
														}

													} else {
														ResponseCode = "80000";
														timer.cancel();
														success = false;
													}

												} else {
													ResponseCode = "80000";
													timer.cancel();
													success = false;
												}

											} else {
												ResponseCode = "20000";
												timer.cancel();
												success = true;
											}
										} else {
											ResponseCode = "20000";
											timer.cancel();
											success = true;
										}

									} else {
										ResponseCode = "20000";
										timer.cancel();
										success = true;
									}

								}

							} catch (Exception ex) {
								// An exception leaves ResponseCode as it was, so onPostExecute
								// shows the timeout message when it is still null.
								timer.cancel();
								success = false;
							}

							return success;
						}

						@Override
						protected void onCancelled() {

							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}

							Intent intent = new Intent(DoPaymentActivity.this,
									TopupStatusActivity.class);

							intent.putExtra("userField1", userField1);
							intent.putExtra("TopupAmount", TopupAmount);
							intent.putExtra("dateTimeNow", dateTimeNow);
							intent.putExtra("showWelcome", "No");

							if (ResponseCode != null) {
								if (ResponseCode.equals("20000")) {
									intent.putExtra("Transstatus", "Successful");
								} else {
									intent.putExtra("Transstatus",
											"Unsuccessful");
								}
							} else {
								intent.putExtra("Transstatus", "Unsuccessful");
							}

							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							DoPaymentActivity.this.startActivity(intent);
							finish();
							showToastLong("Network timeout. Please try again later.");
						}

						@Override
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);
							try {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}

							} catch (Exception e1) {
							}

							if (result) {

								try {
									DoPaymentActivity.this.datasource = new NFCDateSource(
											DoPaymentActivity.this);
									DoPaymentActivity.this.datasource.open();
									DoPaymentActivity.this.datasource
											.getCCCount();
									DoPaymentActivity.this.datasource.close();
									texttasdField = "";

								} catch (Exception e) {
									e.printStackTrace();
								}
								// The toasts tell apart three outcomes: full success, a payment
								// whose card details were not saved, and a null ResponseCode left
								// by an exception before any code was set.
								if (ResponseCode != null) {
									if (ResponseCode.equals("20000")) {
										showToastShort("Please tap your card to update new balance.");
									} else {
										showToastLong("Please tap your card to update new balance.\n(Payment successful, however payment details not saved)");
									}
								} else {
									showToastLong("Network timeout. Please try again.");
								}
							} else {
								if (ResponseCode != null) {
									showToastLong("Please tap your card to update new balance.\n(Payment successful, however payment details not saved)");

								} else {
									showToastLong("Network timeout. Please try again.");
								}

							}

							// Transstatus is Successful only for "20000", so a failed storage step
							// still reports Unsuccessful even though the toast says the payment
							// went through.
							Intent intent = new Intent(DoPaymentActivity.this,
									TopupStatusActivity.class);

							intent.putExtra("userField1", userField1);
							intent.putExtra("TopupAmount", TopupAmount);
							intent.putExtra("dateTimeNow", dateTimeNow);
							intent.putExtra("showWelcome", "No");

							if (ResponseCode != null) {
								if (ResponseCode.equals("20000")) {
									intent.putExtra("Transstatus", "Successful");
								} else {
									intent.putExtra("Transstatus",
											"Unsuccessful");
								}
							} else {
								intent.putExtra("Transstatus", "Unsuccessful");
							}

							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							DoPaymentActivity.this.startActivity(intent);

							finish();

						}

						@Override
						protected void onPreExecute() {
							super.onPreExecute();

							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}

							showToast4();
						}

						@Override
						protected void onCancelled(Boolean result) {
							// The super call chains on to onCancelled(), which handles navigation
							// after this dismisses the spinner.
							super.onCancelled(result);

							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}

						}

					}.execute();

				} catch (Exception ex) {

					// Reached only when creating or starting the task fails; it reports
					// Unsuccessful without waiting for the timer.
					Intent intent = new Intent(DoPaymentActivity.this,
							TopupStatusActivity.class);

					intent.putExtra("userField1", userField1);
					intent.putExtra("TopupAmount", TopupAmount);
					intent.putExtra("dateTimeNow", dateTimeNow);

					intent.putExtra("showWelcome", "No");
					intent.putExtra("Transstatus", "Unsuccessful");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					DoPaymentActivity.this.startActivity(intent);
					finish();
				}

			}
		} else {
			// A zero, negative or missing Code lands here.
			showToastLong("Payment Failed. Please try again.");

			Intent intent = new Intent(DoPaymentActivity.this,
					TopupStatusActivity.class);

			intent.putExtra("userField1", userField1);
			intent.putExtra("TopupAmount", TopupAmount);
			intent.putExtra("dateTimeNow", dateTimeNow);
			intent.putExtra("showWelcome", "No");
			intent.putExtra("Transstatus", "Unsuccessful");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();

		}
	}

	/**
	 * Timer callback that cancels the given AsyncTask with interruption allowed; it runs on the
	 * Timer's own thread, and cancel has no effect if the task has already finished.
	 */
	class TaskKiller extends TimerTask {
		private AsyncTask<?, ?, ?> mTask;

		public TaskKiller(AsyncTask<?, ?, ?> task) {
			this.mTask = task;
		}

		@Override
		public void run() {
			this.mTask.cancel(true);
		}
	}
}
