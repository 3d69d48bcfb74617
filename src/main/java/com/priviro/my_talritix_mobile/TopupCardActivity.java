/*
 * Shows the top-up amount choices for one stored-value card, identified by the card number passed
 * in the launching intent, and hands the chosen amount to a details screen along with signed
 * payment links. onCreate reads the card details, then setUpButtons disables the four amount
 * buttons and runs callWebService on a background thread. That SOAP call fetches the
 * denominations, convenience fees, payment link bases and app version info, and ends with
 * getCCDetails, which sets the Recurring flag from the local database. When the call returns, the
 * buttons get listeners and are enabled only for amounts that keep the balance within 500;
 * otherwise the activity finishes with a toast on failure, a forced update or no network. The
 * endpoint fields must be set before callWebService runs, so onCreate sets them first and onResume
 * sets them again. A shared ProgressDialog field is dismissed and recreated around each background
 * task and dismissed on pause.
 */
package com.priviro.my_talritix_mobile;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.models.SharedValue;
import com.priviro.my_talritix_mobile.network.NetworkUtil;
import com.priviro.my_talritix_mobile.widget.Version;
import com.priviro.my_talritix_mobile.ws.FT01Q_InputCommon;
import com.priviro.my_talritix_mobile.ws.FT01Q_InputData;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class TopupCardActivity extends Activity {

	/**
	 * Null when the device has no NFC hardware, so onResume and onPause check it before enabling
	 * or disabling foreground dispatch.
	 */
	private NfcAdapter nfcAdapter;
	/**
	 * Together with the filter array and tech lists, passed to enableForegroundDispatch in
	 * onResume so tag intents come back to this activity while it is in front.
	 */
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilterArray;
	private String[][] techListsArray;

	private TextView card_name_title;
	/**
	 * Shared spinner dialog; every background task and onPause dismiss it and set it to null
	 * before a new one is shown, so the field refers to at most one dialog.
	 */
	ProgressDialog dialog;
	/**
	 * Reassigned and opened by each method that reads the local database, and closed again within
	 * that method.
	 */
	NFCDateSource datasource;

	private Button topup_10_button;
	private Button topup_30_button;
	private Button topup_50_button;
	private Button topup_100_button;

	/**
	 * Card number from the launching intent; its first four characters must parse as a number no
	 * greater than 1009 for callWebService to proceed, and its last six characters seed
	 * userField1.
	 */
	private String Can;

	private String ExpiryDate;
	/**
	 * Balance text such as "$12.30"; the dollar sign is stripped before the balance is added to a
	 * denomination for the 500 limit check.
	 */
	private String PurseBal;
	private String cardName;
	private String NRIC;
	private String dummy2Texxt;
	/**
	 * Database value joined with the app version and a fixed suffix by "%23" separators, sent as
	 * userfield2 in both payment links.
	 */
	private String dummy2Texxt2;

	/**
	 * Denomination strings for the four buttons, taken in ascending order from the server, or the
	 * defaults 5, 10, 20 and 30 for slots the server did not fill.
	 */
	private String topupOne;
	private String topupTwo;
	private String topupThree;
	private String topupFour;

	/**
	 * Raw server fees and denominations in server order, both sized by NumberOfTopUpAmount.
	 */
	private Double conFeeArray2[];
	private String denomArray2[];

	/**
	 * Fee strings aligned with topupOne to topupFour after matchFeesToDenoms, or "0" where no fee
	 * was returned; each is added to its amount before the payment link is signed.
	 */
	private String conFeeOne;
	private String conFeeTwo;
	private String conFeeThree;
	private String conFeeFour;

	/**
	 * The five characters read after "appversion=" in the initial payment link, compared with the
	 * installed version name.
	 */
	private String appVersion;
	/**
	 * The one character after "updateflag="; normalised to "n" or "y", and anything but "n" blocks
	 * top-up when the installed version is older.
	 */
	private String forceUpdate;

	/**
	 * Set to "Yes" by getCCDetails only when the local database has transactions for this card and
	 * a tick count above zero; passed to the details screen.
	 */
	private String Recurring = "No";

	/**
	 * Message shown when callWebService returns false; setUpButtons resets it before each call,
	 * and the card-prefix check overwrites it.
	 */
	private String webServiceMsg = "Network is unstable.";

	private TextView textView1xx;
	private TextView discsadsa;

	/**
	 * Last six characters of the card number; onCreate later appends "-" and the current time in
	 * milliseconds.
	 */
	private String userField1;
	/**
	 * InitialPaymentLink2 is the server link plus user fields and transtype=vereq; each button
	 * click appends the amount and signature to it to build InitialPaymentLink.
	 */
	private String InitialPaymentLink;
	private String InitialPaymentLink2;

	/**
	 * Formats to exactly two decimals with '.' as the separator whatever the device locale, so
	 * 10.5 becomes "10.50" in both the link and the signature.
	 */
	DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

	/**
	 * RecurrentPaymentLink2 carries transtype vereq in the PAT environment and sale elsewhere, and
	 * button clicks sign it with the same type.
	 */
	private String RecurrentPaymentLink;
	private String RecurrentPaymentLink2;

	/**
	 * Endpoint settings chosen by environment in onCreate and onResume; callWebService reads them,
	 * so they must be set before it runs.
	 */
	private String SOAP_ACTION;
	private String METHOD_NAME;
	private String NAMESPACE;
	private String URL;
	private String fIlex;
	/**
	 * True from onCreate until the first onResume, which clears it instead of running checkCCDB,
	 * because setUpButtons already ends with getCCDetails.
	 */
	private boolean onCreateflag = false;

	DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
	Date date = new Date();
	/**
	 * Captured once, when the activity object is built, in the yyyyMMddHHmmssSSS pattern (17
	 * digits), and sent as the request dateTime.
	 */
	private String currentDateTime = dateFormat.format(date);

	/**
	 * Build.MODEL with spaces removed and cut to its last 40 characters, or "Error" if reading it
	 * fails; sent as userfield4.
	 */
	private String mobilePhoneModel = "Nil";

	/**
	 * Kept in step with the ringer mode: checkIfPhoneIsSilent reads it into mPhoneIsSilent and
	 * toggleSound flips both.
	 */
	private AudioManager mAudioManager;
	private boolean mPhoneIsSilent;
	private MenuItem soundMenu;
	TopupCardActivity c = this;

	public void goInfo() {
		Intent intentPass = new Intent(this, InformationActivity.class);
		startActivity(intentPass);
	}

	/**
	 * Inflates the shared non-home action menu; onOptionsItemSelected handles its items.
	 */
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
	 * Switches the ringer between normal and silent and updates the icon and mPhoneIsSilent
	 * together, so checkSound and the flag stay consistent.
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

	/**
	 * Opens the matching screen for each known item; only the home item also finishes this
	 * activity. Unknown items fall through to the framework's handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_qr:

			Intent intent = new Intent(this, QrScannerActivity.class);
			startActivity(intent);
			break;
		case R.id.action_message:

			Intent intent1 = new Intent(this, MessageListValueActivity.class);
			startActivity(intent1);
			break;
		case R.id.action_information:

			goInfo();
			break;
		case R.id.action_setting:

			Intent intent2 = new Intent(this, SettingActivity.class);
			startActivity(intent2);
			break;
		case R.id.action_home:

			Intent intent3 = new Intent(this, HomeActivity.class);
			startActivity(intent3);
			finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;

		}

		return result;
	}

	/**
	 * Any ringer mode other than silent, vibrate included, counts as not silent.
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
	 * Derives Recurring from database counts: a transaction count of 2 with a tick count of 0
	 * gives "No", and 2 with 1 gives "Yes". Any failure opening or querying the database leaves
	 * "No". The count by card ID is only logged.
	 */
	public void getCCDetails() {
		try {
			datasource = new NFCDateSource(this);
			datasource.open();

			try {
				
				int dummy1 = datasource.getCCCountByCANID(Can);

				int dummy2 = datasource.getCCTickCount();

				int dummy3 = datasource.getCCTransCountByCANID(Can);

				if (dummy3 > 0) {
					if (dummy2 > 0) {
						Recurring = "Yes";
					} else {
						Recurring = "No";
					}
				} else {
					Recurring = "No";
				}

				Log.i("getCCDetails", "getCCDetails getCCCountByCANID " + dummy1);
				Log.i("getCCDetails", "getCCDetails getCCTickCount " + dummy2);
				Log.i("getCCDetails", "getCCDetails getCCTransCountByCANID " + dummy3);
				
			} catch (Exception e) {
				Recurring = "No";
			} finally {
				// Closes the database even when a query throws.
				datasource.close();
			}

		} catch (Exception e) {
			Recurring = "No";
		}
	}

	/**
	 * Background callbacks also call this, so the dialog is built on the UI thread; it cannot be
	 * cancelled, so the user waits until a task dismisses it.
	 */
	public void showToast4() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog = new ProgressDialog(TopupCardActivity.this, ProgressDialog.THEME_HOLO_DARK);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage("Retrieving top-up amount...");
				dialog.setTitle("Please wait");
				dialog.setCancelable(false);
				dialog.show();
			}
		});

	}

	/**
	 * Refreshes Recurring off the UI thread behind a spinner; onResume uses it when the user
	 * returns to this screen. The result is ignored, and onPostExecute only dismisses the dialog.
	 */
	public void checkCCDB() {

		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					getCCDetails();
					return true;
				} catch (Exception e) {
					return false;
				}

			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				showToast4();
			}

		}.execute();

	}

	/**
	 * Disables all four buttons, then fetches the amounts in the background; the buttons get
	 * listeners and are enabled only in onPostExecute, after a successful call and version check.
	 */
	public void setUpButtons() {
		topup_10_button = (Button) findViewById(R.id.topup_10);
		topup_10_button.setEnabled(false);

		topup_30_button = (Button) findViewById(R.id.topup_30);
		topup_30_button.setEnabled(false);

		topup_50_button = (Button) findViewById(R.id.topup_50);
		topup_50_button.setEnabled(false);

		topup_100_button = (Button) findViewById(R.id.topup_100);
		topup_100_button.setEnabled(false);

		new AsyncTask<Void, Void, Boolean>() {

			private String versionName;

			@Override
			protected Boolean doInBackground(Void... params) {
				// Reset here so a failure that sets no message of its own shows this text.
				webServiceMsg = "Network unstable.";
				return callWebService();

			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				try {
					// Installed version name, with "1.0.5" used when the package cannot be found.
					versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e2) {
					versionName = "1.0.5";
				}

				if (result) {
					// Normalises the server flag: only "n" stays "n", and any other value, null
					// included, becomes "y".
					forceUpdate = "n".equals(forceUpdate) ? "n" : "y";
					Version serverVersion = new Version(appVersion);
					Version installedVersion = new Version(versionName);

					// A failed comparison leaves -1, which is treated as an older installed
					// version.
					int versionCompare = -1;
					try {
						versionCompare = installedVersion.compareTo(serverVersion);
					} catch (Exception e) {
						versionCompare = -1;
					}

					// An installed version equal to or newer than the server's never needs a
					// forced update.
					if (versionCompare >= 0) {
						forceUpdate = "n";
					}

					try {
						if (forceUpdate.equals("n")) {

							// Optional update: top-up goes on, but the user is told a newer
							// version exists.
							if (versionCompare < 0) {
								showToastShort2("New update for app is available @ Google Play Store.");
							}

							try {
								topup_10_button = (Button) findViewById(R.id.topup_10);
								topup_10_button.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Recovers the card name by stripping the title prefix, so
										// any edit to the title format must match this string.
										cardName = card_name_title.getText().toString().replaceAll("Topping Up : ", "");
										Intent intent = new Intent(TopupCardActivity.this, TopupCardDetailsActivity.class);
										intent.putExtra("TopupAmount", topupOne);
										intent.putExtra("ConvenientFee", conFeeOne);
										intent.putExtra("Can", Can);
										intent.putExtra("Recurring", Recurring);
										intent.putExtra("cardName", cardName);
										intent.putExtra("ActivityType", "TopUp");
										intent.putExtra("PurseBal", PurseBal);
										intent.putExtra("NRIC", NRIC);
										intent.putExtra("userField1", userField1);
										// The same total string goes into both links and both
										// signatures, so the amount and the signature always
										// agree. Example: topupOne "10" and conFeeOne "0.5" give
										// 10.5, formatted as "10.50".
										String amtt = "" + (Double.valueOf(topupOne) + Double.valueOf(conFeeOne));
										amtt = df.format(Double.valueOf(amtt)).toString();
										InitialPaymentLink = InitialPaymentLink2 + "&amt=" + amtt + "&signature=" + generateSig(amtt, "vereq");
										intent.putExtra("InitialPaymentLinks", InitialPaymentLink);
										// PAT signs the recurrent link as vereq to match
										// RecurrentPaymentLink2; other environments sign it as
										// sale.
										if (SharedValue.getEnviroment() != null && SharedValue.getEnviroment().equals("PAT")) {
											RecurrentPaymentLink = RecurrentPaymentLink2 + "&amt=" + amtt + "&signature=" + generateSig(amtt, "vereq");
										} else {
											RecurrentPaymentLink = RecurrentPaymentLink2 + "&amt=" + amtt + "&signature=" + generateSig(amtt, "sale");
										}
										intent.putExtra("RecurrentPaymentLink", RecurrentPaymentLink);
										startActivity(intent);
									}
								});

								topup_30_button = (Button) findViewById(R.id.topup_30);
								// Same handling as the first button, using the second denomination
								// and fee.
								topup_30_button.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										cardName = card_name_title.getText().toString().replaceAll("Topping Up : ", "");
										Intent intent = new Intent(TopupCardActivity.this, TopupCardDetailsActivity.class);
										intent.putExtra("TopupAmount", topupTwo);
										intent.putExtra("ConvenientFee", conFeeTwo);
										intent.putExtra("Can", Can);
										intent.putExtra("Recurring", Recurring);
										intent.putExtra("cardName", cardName);
										intent.putExtra("ActivityType", "TopUp");
										intent.putExtra("PurseBal", PurseBal);
										intent.putExtra("NRIC", NRIC);
										intent.putExtra("userField1", userField1);
										String amtt = "" + (Double.valueOf(topupTwo) + Double.valueOf(conFeeTwo));
										amtt = df.format(Double.valueOf(amtt)).toString();
										InitialPaymentLink = InitialPaymentLink2 + "&amt=" + amtt + "&signature=" + generateSig(amtt, "vereq");
										intent.putExtra("InitialPaymentLinks", InitialPaymentLink);
										if (SharedValue.getEnviroment() != null && SharedValue.getEnviroment().equals("PAT")) {
											RecurrentPaymentLink = RecurrentPaymentLink2 + "&amt=" + amtt + "&signature=" + generateSig(amtt, "vereq");
										} else {
											RecurrentPaymentLink = RecurrentPaymentLink2 + "&amt=" + amtt + "&signature=" + generateSig(amtt, "sale");
										}
										intent.putExtra("RecurrentPaymentLink", RecurrentPaymentLink);
										startActivity(intent);
									}
								});

								topup_50_button = (Button) findViewById(R.id.topup_50);
								// Same handling, using the third denomination and fee.
								topup_50_button.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										cardName = card_name_title.getText().toString().replaceAll("Topping Up : ", "");
										Intent intent = new Intent(TopupCardActivity.this, TopupCardDetailsActivity.class);
										intent.putExtra("TopupAmount", topupThree);
										intent.putExtra("ConvenientFee", conFeeThree);
										String amtt = "" + (Double.valueOf(topupThree) + Double.valueOf(conFeeThree));
										intent.putExtra("Can", Can);
										intent.putExtra("Recurring", Recurring);
										intent.putExtra("cardName", cardName);
										intent.putExtra("ActivityType", "TopUp");
										intent.putExtra("PurseBal", PurseBal);
										intent.putExtra("NRIC", NRIC);
										intent.putExtra("userField1", userField1);
										amtt = df.format(Double.valueOf(amtt)).toString();
										InitialPaymentLink = InitialPaymentLink2 + "&amt=" + amtt + "&signature=" + generateSig(amtt, "vereq");
										intent.putExtra("InitialPaymentLinks", InitialPaymentLink);
										if (SharedValue.getEnviroment() != null && SharedValue.getEnviroment().equals("PAT")) {
											RecurrentPaymentLink = RecurrentPaymentLink2 + "&amt=" + amtt + "&signature=" + generateSig(amtt, "vereq");
										} else {
											RecurrentPaymentLink = RecurrentPaymentLink2 + "&amt=" + amtt + "&signature=" + generateSig(amtt, "sale");
										}
										intent.putExtra("RecurrentPaymentLink", RecurrentPaymentLink);
										startActivity(intent);
									}
								});

								topup_100_button = (Button) findViewById(R.id.topup_100);
								// Same handling, using the fourth denomination and fee.
								topup_100_button.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										cardName = card_name_title.getText().toString().replaceAll("Topping Up : ", "");
										Intent intent = new Intent(TopupCardActivity.this, TopupCardDetailsActivity.class);
										intent.putExtra("TopupAmount", topupFour);
										intent.putExtra("ConvenientFee", conFeeFour);
										intent.putExtra("Can", Can);
										intent.putExtra("Recurring", Recurring);
										intent.putExtra("cardName", cardName);
										intent.putExtra("ActivityType", "TopUp");
										intent.putExtra("PurseBal", PurseBal);
										intent.putExtra("NRIC", NRIC);
										intent.putExtra("userField1", userField1);
										String amtt = "" + (Double.valueOf(topupFour) + Double.valueOf(conFeeFour));
										amtt = df.format(Double.valueOf(amtt)).toString();
										InitialPaymentLink = InitialPaymentLink2 + "&amt=" + amtt + "&signature=" + generateSig(amtt, "vereq");
										intent.putExtra("InitialPaymentLinks", InitialPaymentLink);
										if (SharedValue.getEnviroment() != null && SharedValue.getEnviroment().equals("PAT")) {
											RecurrentPaymentLink = RecurrentPaymentLink2 + "&amt=" + amtt + "&signature=" + generateSig(amtt, "vereq");
										} else {
											RecurrentPaymentLink = RecurrentPaymentLink2 + "&amt=" + amtt + "&signature=" + generateSig(amtt, "sale");
										}
										intent.putExtra("RecurrentPaymentLink", RecurrentPaymentLink);
										startActivity(intent);
									}
								});

								// Balance with "$" removed; for example "$480.50" becomes
								// "480.50".
								String money = PurseBal.replace("$", "");

								// If the first amount would take the balance past 500, the screen
								// closes; the other buttons just stay disabled when theirs would.
								// Example: a balance of 480.50 plus 10 gives 490.50, which enables
								// the button, while plus 30 gives 510.50.
								if (Double.valueOf(topupOne) + Double.valueOf(money) <= 500.00) {
									topup_10_button.setText("$" + topupOne);
									topup_10_button.setEnabled(true);
								} else {
									TopupCardActivity.this.finish();
									showToastLong("This card will exceeds the card limit of $500.00.");
								}

								if (Double.valueOf(topupTwo) + Double.valueOf(money) <= 500.00) {
									topup_30_button.setText("$" + topupTwo);
									topup_30_button.setEnabled(true);
								}

								if (Double.valueOf(topupThree) + Double.valueOf(money) <= 500.00) {
									topup_50_button.setText("$" + topupThree);
									topup_50_button.setEnabled(true);
								}

								if (Double.valueOf(topupFour) + Double.valueOf(money) <= 500.00) {
									topup_100_button.setText("$" + topupFour);
									topup_100_button.setEnabled(true);
								}

							} catch (NumberFormatException e) {
								// A non-numeric amount, fee or balance closes the screen.
								TopupCardActivity.this.finish();
								showToastShort("Network is unstable.");
							}

						} else {
							// Forced update: the server asked for it and the installed version is
							// older.
							TopupCardActivity.this.finish();
							showToastLong2("Please download the latest version of Farecard Wallet to proceed with top up.");
						}
					} catch (Exception e) {
						TopupCardActivity.this.finish();
						showToastShort("Network is unstable.");
					}
				} else {
					// The call failed, so the screen closes with the message the call left in
					// webServiceMsg.
					TopupCardActivity.this.finish();
					showToastShort(webServiceMsg);
				}

			}

			@Override
			protected void onPreExecute() {

				// Replaces any earlier spinner before the loading one is shown.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				showToast4();

				super.onPreExecute();
			}

		}.execute();

	}

	/**
	 * Disables all four buttons again on the UI thread, looking each one up by ID.
	 */
	public void disableButons() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				topup_10_button = (Button) findViewById(R.id.topup_10);
				topup_10_button.setEnabled(false);

				topup_30_button = (Button) findViewById(R.id.topup_30);
				topup_30_button.setEnabled(false);

				topup_50_button = (Button) findViewById(R.id.topup_50);
				topup_50_button.setEnabled(false);

				topup_100_button = (Button) findViewById(R.id.topup_100);
				topup_100_button.setEnabled(false);

			}
		});
	}

	/**
	 * Dismissing here keeps the dialog from outliving the window that is going away; foreground
	 * dispatch has to be turned off before the activity leaves the foreground.
	 */
	protected void onPause() {

		super.onPause();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	/**
	 * Selects the endpoint by environment again, refreshes the menu and, except on the first
	 * resume after onCreate, refreshes Recurring. It then re-enables NFC dispatch and closes the
	 * screen when there is no network; a null status also closes it, without a toast.
	 */
	protected void onResume() {

		super.onResume();
		Log.i("getCCDetails", "onCreateflag onresume " + onCreateflag);
		if (SharedValue.getEnviroment() != null && SharedValue.getEnviroment().equals("UAT")) {
			SOAP_ACTION = "http://tempuri.org/FT01Q_CheckConvenienceFee";
			METHOD_NAME = "FT01Q_CheckConvenienceFee";
			NAMESPACE = "http://tempuri.org/";
			URL = SharedValue.host("203.0.113.10");
			fIlex = "/WebServices/FTS/WSOFTS/WSOFTS.asmx";
		} else {
			SOAP_ACTION = "http://tempuri.org/FT01Q_CheckConvenienceFee";
			METHOD_NAME = "FT01Q_CheckConvenienceFee";
			NAMESPACE = "http://tempuri.org/";
			URL = SharedValue.host("203.0.113.20");
			fIlex = "/WebServices/FTS/WSOFTS/WSOFTS.asmx";
		}

		invalidateOptionsMenu();
		if (onCreateflag == false) {
			try {
				checkCCDB();
			} catch (Exception e) {
			}

		} else {
			onCreateflag = false;
		}
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilterArray, techListsArray);
		}

		if (NetworkUtil.getConnectivityStatusString(this) != null) {
			if (NetworkUtil.getConnectivityStatusString(this).equals(NetworkUtil.TYPE_NOT_CONNECTED_MSG)) {
				TopupCardActivity.this.finish();
				showToastLong(NetworkUtil.TYPE_NOT_CONNECTED_MSG);
			}
		} else {
			TopupCardActivity.this.finish();
		}

	}

	/**
	 * Sets the endpoint fields before setUpButtons so the background call has them; card details
	 * are read only when the network check passes, and otherwise the screen closes.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateflag = true;
		Log.i("getCCDetails", "getCCDetails onCreateflag " + onCreateflag);
		setContentView(R.layout.topup_card);

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		if (SharedValue.getEnviroment() != null && SharedValue.getEnviroment().equals("UAT")) {
			SOAP_ACTION = "http://tempuri.org/FT01Q_CheckConvenienceFee";
			METHOD_NAME = "FT01Q_CheckConvenienceFee";
			NAMESPACE = "http://tempuri.org/";
			URL = SharedValue.host("203.0.113.10");
			fIlex = "/WebServices/FTS/WSOFTS/WSOFTS.asmx";
		} else {
			SOAP_ACTION = "http://tempuri.org/FT01Q_CheckConvenienceFee";
			METHOD_NAME = "FT01Q_CheckConvenienceFee";
			NAMESPACE = "http://tempuri.org/";
			URL = SharedValue.host("203.0.113.20");
			fIlex = "/WebServices/FTS/WSOFTS/WSOFTS.asmx";
		}

		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		checkIfPhoneIsSilent();

		// Force the overflow menu to show even on devices with a hardware menu key
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField;
			menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}

		} catch (Exception e) {
		}

		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// SINGLE_TOP makes a discovered tag deliver a new intent to this running instance instead
		// of starting another copy.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);

		intentFilterArray = new IntentFilter[] { tech, };

		techListsArray = NfcDispatchInfo.techListsArray;

		Button backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		if (NetworkUtil.getConnectivityStatusString(this) != null) {
			if (!NetworkUtil.getConnectivityStatusString(this).equals(NetworkUtil.TYPE_NOT_CONNECTED_MSG)) {

				textView1xx = (TextView) findViewById(R.id.textView1xx);

				discsadsa = (TextView) findViewById(R.id.discsadsa);
				discsadsa.setText(Html.fromHtml("Please do <u><b>NOT</b></u> perform top up transactions on board bus journey."));

				Intent intentPass = getIntent();
				Can = intentPass.getStringExtra("Can");
				ExpiryDate = intentPass.getStringExtra("ExpiryDate");
				PurseBal = intentPass.getStringExtra("PurseBal");
				cardName = intentPass.getStringExtra("CardName");

				// Falls back to the name stored in the local database for this card when none was
				// passed in.
				if (TextUtils.isEmpty(cardName)) {
					datasource = new NFCDateSource(this);
					datasource.open();
					cardName = datasource.getCardname(Can);
					datasource.close();
				}

				NRIC = intentPass.getStringExtra("NRIC");

				card_name_title = (TextView) findViewById(R.id.card_name_title);
				card_name_title.setText("Topping Up : " + cardName);

				// The last six characters; a null card number, or one shorter than six characters,
				// makes this throw.
				userField1 = Can.substring(Can.length() - 6, Can.length());

				try {
					mobilePhoneModel = Build.MODEL;
					mobilePhoneModel = mobilePhoneModel.replaceAll(" ", "");
					// Example: a 45-character model keeps characters 5 to 44, its last 40.
					if (mobilePhoneModel.length() > 40) {
						mobilePhoneModel = mobilePhoneModel.substring(mobilePhoneModel.length() - 40, mobilePhoneModel.length());
					}
				} catch (Exception e) {
					mobilePhoneModel = "Error";
				}

				// Exceptions thrown while wiring the screen, before the task starts, show a toast;
				// failures inside the task are handled in its onPostExecute.
				try {
					setUpButtons();
				} catch (Exception e) {
					showToastShort("Network unstable.");
				}

				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String deviceID;

				if (telephonyManager.getDeviceId() != null) {
					deviceID = telephonyManager.getDeviceId();
				} else {
					deviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
				}

				Date date = new Date();
				String ddt = "" + date.getTime();
				// Example: a card ending in 123456 gives "123456-" followed by the millisecond
				// timestamp.
				userField1 = "" + userField1 + "-" + ddt;

			} else {
				TopupCardActivity.this.finish();
				showToastShort(NetworkUtil.TYPE_NOT_CONNECTED_MSG);
			}
		} else {
			TopupCardActivity.this.finish();
			showToastShort(NetworkUtil.TYPE_NOT_CONNECTED_MSG);
		}

	}

	/**
	 * Posts to the UI thread so background callbacks can call it; it expects the toast's default
	 * view to be a LinearLayout whose first child is the text view, then enlarges its padding and
	 * text.
	 */
	public void showToastLong(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {

				Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
				final LinearLayout toastLayout = (LinearLayout) toast.getView();
				final TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setPadding(20, 20, 20, 20);
				toastTV.setTextSize(16);
				toast.show();
			}
		});
	}

	public void showToastShort(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
				final LinearLayout toastLayout = (LinearLayout) toast.getView();
				final TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setPadding(20, 20, 20, 20);
				toastTV.setTextSize(16);
				toast.show();
			}
		});
	}

	/**
	 * Same as showToastLong, but centred and raised 200 pixels.
	 */
	public void showToastLong2(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {

				Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, -200);
				final LinearLayout toastLayout = (LinearLayout) toast.getView();
				final TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setPadding(20, 20, 20, 20);
				toastTV.setTextSize(16);
				toast.show();
			}
		});
	}

	/**
	 * Short-duration version of showToastLong2.
	 */
	public void showToastShort2(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, -200);
				final LinearLayout toastLayout = (LinearLayout) toast.getView();
				final TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setPadding(20, 20, 20, 20);
				toastTV.setTextSize(16);
				toast.show();
			}
		});
	}

	/**
	 * Hashes an environment-specific prefix, the card number, the amount, the transaction type and
	 * a suffix with SHA-512, and returns 128 lowercase hex characters. The bytes use the platform
	 * default charset, and if hashing throws the result is an empty string.
	 */
	public String generateSig(String amt, String transType) {
		String data = "";
		StringBuffer signature = new StringBuffer();
		try {

			if (SharedValue.getEnviroment() != null && SharedValue.getEnviroment().equals("UAT")) {
				data = "UAT_MERCHANT_ID" + Can + amt + transType + "UAT_SECRET_KEY";
			} else {
				data = "MERCHANT_ID" + Can + amt + transType + "SECRET_KEY";
				
			}

			MessageDigest hash = MessageDigest.getInstance("SHA-512");
			hash.update(data.getBytes());
			byte[] result = hash.digest();
			// Integer.toHexString sign-extends negative bytes, so only the last two digits are
			// kept, and single digits get a leading zero. Example: byte -1 gives "ffffffff", so
			// "ff" is appended; byte 5 gives "5", so "05" is appended.
			for (int i = 0; i < result.length; i++) {
				String s = Integer.toHexString(result[i]);
				int call = s.length();
				if (call >= 2) {
					signature.append(s.substring(call - 2, call));
				} else {
					signature.append("0");
					signature.append(s);
				}
			}
		} catch (Exception e) {

		}
		return signature.toString();
	}

	/**
	 * Runs on the background thread. Returns false on a rejected card prefix or on any exception;
	 * on success it fills the amounts, fees, links and version fields, then refreshes Recurring.
	 */
	public boolean callWebService() {

		try {
			// Example: a card number starting "1010" is rejected with the not-issued message,
			// while one starting "1009" or lower goes on; a non-numeric prefix returns false with
			// the default message.
			if (!(Integer.valueOf("" + Can.subSequence(0, 4)) > 1009)) {

			} else {
				webServiceMsg = "This is not a Farecard card as it is not issued by Farecard Company.";
				return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}

		SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

		try {
			FT01Q_InputCommon inputCommon = new FT01Q_InputCommon();

			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String deviceID;

			// Prefers the telephony device ID, falls back to the secure Android ID, and sends
			// "Error" when both are null.
			if (telephonyManager.getDeviceId() != null) {
				deviceID = telephonyManager.getDeviceId();
			} else {
				deviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			if (deviceID == null) {
				deviceID = "Error";
			}

			// Fixed header values sent with each request; dateTime is the value captured when the
			// activity was built.
			inputCommon.version = "1.0.0";
			inputCommon.securityLevel = "1";
			inputCommon.sourceType = "1011";
			inputCommon.sourceId = deviceID;
			inputCommon.destinationType = "6000";
			inputCommon.destinationId = "NA";
			inputCommon.dateTime = currentDateTime;
			inputCommon.encryptionAlgorithm = "NA";
			inputCommon.keyName = "NA";
			inputCommon.signature = "NA";

			FT01Q_InputData inputData = new FT01Q_InputData();
			inputData.cAN = Can;
			inputData.paymentMethodID = "006";
			inputData.rFU1 = "NA";
			inputData.rFU2 = "NA";

			datasource = new NFCDateSource(this);
			datasource.open();

			dummy2Texxt = datasource.getCardLastUsedxx();

			try {
				// %23 is a URL-encoded '#', so the value reads as the database value, the version
				// and 011 joined by '#'.
				dummy2Texxt2 = dummy2Texxt + "%23" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "%23011";
			} catch (PackageManager.NameNotFoundException e2) {
				dummy2Texxt2 = dummy2Texxt + "%231.0.5" + "%23011";
			}

			datasource.close();

			SoapObject Request_FT01QCheckConvenienceFee = new SoapObject(NAMESPACE, "Request_FT01QCheckConvenienceFee");

			PropertyInfo commonProperty = new PropertyInfo();
			commonProperty.setName("InputCommon");
			commonProperty.setValue(inputCommon);
			commonProperty.setType(inputCommon.getClass());

			PropertyInfo dataProperty = new PropertyInfo();
			dataProperty.setName("InputData");
			dataProperty.setValue(inputData);
			dataProperty.setType(inputData.getClass());

			Request_FT01QCheckConvenienceFee.addProperty(commonProperty);
			Request_FT01QCheckConvenienceFee.addProperty(dataProperty);

			Request.addSoapObject(Request_FT01QCheckConvenienceFee);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet makes ksoap2 serialise for a .NET-style service, and the mappings let the two
			// input classes be written as typed SOAP objects.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Request);
			envelope.addMapping(NAMESPACE, "FT01Q_InputCommon", new FT01Q_InputCommon().getClass());
			envelope.addMapping(NAMESPACE, "FT01Q_InputData", new FT01Q_InputData().getClass());
			
			// Connects on port 443 with an 18000 ms timeout.
			HttpsTransportSE androidHttpTransport = new HttpsTransportSE(URL, 443, "" + fIlex, 18000);
			androidHttpTransport.debug = true;

			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			SoapObject bodyIn = (SoapObject) envelope.bodyIn;
			SoapObject sObjectOutputData = (SoapObject) response.getProperty("OutputData");

			InitialPaymentLink = sObjectOutputData.getPropertyAsString("InitialPaymentLink");
			// Line breaks are removed before the link is parsed and extended.
			InitialPaymentLink = InitialPaymentLink.replaceAll("[\n\r]", "");
			// Reads the five characters after "appversion=", which is 11 characters long, and the
			// one after "updateflag=". Example: "...appversion=1.2.3&updateflag=y" gives "1.2.3"
			// and "y".
			appVersion = InitialPaymentLink.substring(InitialPaymentLink.indexOf("appversion=") + 11, InitialPaymentLink.indexOf("appversion=") + 16);
			forceUpdate = InitialPaymentLink.substring(InitialPaymentLink.indexOf("updateflag=") + 11, InitialPaymentLink.indexOf("updateflag=") + 12);
			System.out.println("=appversion=_" + appVersion + "_");

			// userfield3 ends in 1 for the initial link and in 2 for the recurrent one.
			InitialPaymentLink2 = InitialPaymentLink + "&userfield1=" + userField1 + "&userfield4=" + mobilePhoneModel + "&userfield2=" + dummy2Texxt2 + "&userfield3=003%230000%231&transtype=vereq&version=2";
			RecurrentPaymentLink = sObjectOutputData.getPropertyAsString("RecurrentPaymentLink");
			RecurrentPaymentLink = RecurrentPaymentLink.replaceAll("[\n\r]", "");

			if (SharedValue.getEnviroment() != null && SharedValue.getEnviroment().equals("PAT")) {
				RecurrentPaymentLink2 = RecurrentPaymentLink + "&userfield1=" + userField1 + "&userfield4=" + mobilePhoneModel + "&userfield2=" + dummy2Texxt2 + "&userfield3=003%230000%232&transtype=vereq&version=2";
			} else {
				RecurrentPaymentLink2 = RecurrentPaymentLink + "&userfield1=" + userField1 + "&userfield4=" + mobilePhoneModel + "&userfield2=" + dummy2Texxt2 + "&userfield3=003%230000%232&transtype=sale&version=2";
			}

			// The count sizes both arrays, so a missing or non-numeric value throws and the call
			// returns false.
			String numberOfTopUpAmount = sObjectOutputData.getPropertyAsString("NumberOfTopUpAmount");

			SoapObject sObjecTopupInfo = (SoapObject) sObjectOutputData.getProperty("TopUpInfo");
			SoapObject sObjectDenom = (SoapObject) sObjecTopupInfo.getProperty("Denomination");
			SoapObject sObjectConFee = (SoapObject) sObjecTopupInfo.getProperty("ConvenienceFee");

			denomArray2 = new String[Integer.parseInt(numberOfTopUpAmount)];
			conFeeArray2 = new Double[Integer.parseInt(numberOfTopUpAmount)];

			for (int i = 0; i < Integer.parseInt(numberOfTopUpAmount); i++) {
				denomArray2[i] = sObjectDenom.getPropertyAsString(i);
			}

			int[] denomArray = new int[denomArray2.length];
			for (int i = 0; i < denomArray2.length; i++) {
				try {
					// A denomination that is not an integer stays 0 and sorts to the front.
					denomArray[i] = Integer.parseInt(denomArray2[i]);
				} catch (NumberFormatException e) {
				}
			}

			// The unsorted copy keeps the server order that the fees follow, for
			// matchFeesToDenoms.
			int[] serverDenoms = denomArray.clone();
			Arrays.sort(denomArray);

			for (int i = 0; i < Integer.parseInt(numberOfTopUpAmount); i++) {
				conFeeArray2[i] = Double.valueOf(sObjectConFee.getPropertyAsString(i));
			}

			Double[] conFeeArray = new Double[conFeeArray2.length];
			for (int i = 0; i < conFeeArray2.length; i++) {
				try {
					conFeeArray[i] = conFeeArray2[i];
				} catch (NumberFormatException e) {
				}
			}

			conFeeArray = matchFeesToDenoms(serverDenoms, denomArray, conFeeArray);

			for (int i = 0; i < denomArray.length; i++) {

			}

			// Slots beyond the server's count get the fixed defaults 5, 10, 20 and 30, and their
			// fees default to "0".
			if (denomArray.length > 0) {
				topupOne = "" + denomArray[0];
			} else {
				if (denomArray.length == 0) {
					topupOne = "5";
				}
			}

			if (denomArray.length > 1) {
				topupTwo = "" + denomArray[1];
			} else {
				if (denomArray.length <= 1) {
					topupTwo = "10";
				}
			}

			if (denomArray.length > 2) {
				topupThree = "" + denomArray[2];
			} else {
				if (denomArray.length <= 2) {
					topupThree = "20";
				}
			}

			if (denomArray.length > 3) {
				topupFour = "" + denomArray[3];
			} else {
				if (denomArray.length <= 3) {
					topupFour = "30";
				}
			}

			if (conFeeArray.length > 0) {
				// A Double prints with a decimal point, so 0.5 gives "0.5" and 1 gives "1.0".
				conFeeOne = "" + conFeeArray[0];
			} else {
				if (conFeeArray.length == 0) {
					conFeeOne = "0";
				}
			}

			if (conFeeArray.length > 1) {
				conFeeTwo = "" + conFeeArray[1];
			} else {
				if (conFeeArray.length <= 1) {
					conFeeTwo = "0";
				}
			}

			if (conFeeArray.length > 2) {
				conFeeThree = "" + conFeeArray[2];
			} else {
				if (conFeeArray.length <= 2) {
					conFeeThree = "0";
				}
			}

			if (conFeeArray.length > 3) {
				conFeeFour = "" + conFeeArray[3];
			} else {
				if (conFeeArray.length <= 3) {
					conFeeFour = "0";
				}
			}

			for (int i = 0; i < conFeeArray.length; i++) {

			}

		} catch (Exception e) {
			return false;
		}
		try {
			// A failure here does not fail the call; Recurring keeps whatever getCCDetails set.
			getCCDetails();
		} catch (Exception e) {

		}
		return true;

	}

	/**
	 * Reorders fees to follow the sorted denominations, using flags so that duplicates each take a
	 * different server entry. Example: server [50,10,30] with fees [1.0,0.5,0.8] and sorted
	 * [10,30,50] give [0.5,0.8,1.0]; [10,10] with fees [0.5,0.6] give [0.5,0.6].
	 */
	private Double[] matchFeesToDenoms(int[] serverDenoms, int[] sortedDenoms, Double[] fees) {
		Double[] matched = new Double[fees.length];
		boolean[] used = new boolean[serverDenoms.length];
		for (int i = 0; i < sortedDenoms.length; i++) {
			for (int j = 0; j < serverDenoms.length; j++) {
				if (!used[j] && serverDenoms[j] == sortedDenoms[i]) {
					used[j] = true;
					matched[i] = fees[j];
					break;
				}
			}
		}
		return matched;
	}

	/**
	 * Starts the details screen with only the amount and card data; unlike the button handlers, it
	 * passes no fee, recurring flag or payment links.
	 */
	public void goTopUpDetails(String amount) {
		cardName = card_name_title.getText().toString().replaceAll("Topping Up : ", "");
		Intent intent = new Intent(this, TopupCardDetailsActivity.class);
		intent.putExtra("TopupAmount", amount);
		intent.putExtra("Can", Can);
		intent.putExtra("NRIC", NRIC);
		intent.putExtra("cardName", cardName);
		intent.putExtra("PurseBal", PurseBal);
		startActivity(intent);
	}

}
