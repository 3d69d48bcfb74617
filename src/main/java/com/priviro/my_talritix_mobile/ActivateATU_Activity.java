/*
 * Collects a 12-character activation code (ARN) for a card and hands it to DoActivateATUActivity.
 * onCreate forces an English locale, reads the card's CAN from the Intent, and builds the NFC
 * foreground-dispatch objects. onResume enables dispatch with those objects and onPause disables
 * it. On submit, the code is length-checked, the EzlNFCManager singleton is initialised, and the
 * code, CAN and any initialisation error text are passed on. Navigation happens even when
 * initialisation fails. The options menu, toasts and progress dialogs are handled by the remaining
 * helpers.
 */
package com.priviro.my_talritix_mobile;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talritix.nfc.ConfigObj;
import com.talritix.nfc.EzlNFCManager;
import com.talritix.nfc.NFCMException;
import com.priviro.my_talritix_mobile.db.NFCDateSource;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivateATU_Activity extends InactivityDectect {
	private String Can;

	private EditText ActivateValue;
	private boolean timeout = false;
	private boolean timeout1 = false;
	private Button submit;
	private IntentFilter[] intentFilterArray;
	NFCDateSource datasource;
	DecimalFormat df = new DecimalFormat("0.00");
	DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS",
			Locale.ENGLISH);
	Date date = new Date(); // Date object
	private ImageButton buttonBack;
	/**
	 * Field initializers run in textual order, so dateFormat and date already exist here; the
	 * timestamp is fixed when the instance is created and is not refreshed.
	 */
	private String currentDateTime = dateFormat.format(date), userField1;
	private Toast toast;
	private MenuItem soundMenu;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private String[][] techListsArray;
	private AudioManager mAudioManager;
	private boolean mPhoneIsSilent;
	private String reCurrent;
	ProgressDialog dialog;
	String ref;
	EzlNFCManager manager;

	public void goInfo() {
		Intent intentPass = new Intent(this, InformationActivity.class);
		startActivity(intentPass);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.not_home_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * soundMenu must already be set, or this throws; the icon only mirrors mPhoneIsSilent and
	 * never reads the ringer itself.
	 */
	private void checkSound() {
		if (mPhoneIsSilent) {
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
		} else {
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
		}
	}

	/**
	 * Flips the ringer between normal and silent and keeps the icon and the flag in step. Because
	 * vibrate counts as not silent, the first toggle from vibrate mode goes to silent.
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
	 * Home finishes this screen, while the other items open on top of it. Unknown ids go to the
	 * superclass, whose result is returned.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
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
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Only RINGER_MODE_SILENT counts as silent; vibrate and normal both clear the flag.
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

	@Override
	protected void onPause() {

		super.onPause();
		// nfcAdapter is null on devices without NFC. Pairing this call with onResume keeps tag
		// dispatch active only while the screen is in the foreground.
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Forces the options menu to be rebuilt each time the screen returns.
		invalidateOptionsMenu();
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					intentFilterArray, techListsArray);
		}
	}

	/**
	 * Opens a fresh data source on every call, replacing the datasource field, and closes it
	 * before returning the stored date of birth.
	 */
	public String getDob() {
		datasource = new NFCDateSource(this);
		datasource.open();
		String dob = datasource.getAccountDob();
		datasource.close();
		return dob;
	}

	public void showToastLong(final String msg) {

		runOnUiThread(new Runnable() {
			public void run() {
				// A toast that is still visible is cancelled first, so a new message replaces it
				// instead of queuing behind it. Both branches rely on the default toast view being
				// a LinearLayout whose first child is the TextView.
				if (toast != null
						&& toast.getView().getWindowVisibility() == View.VISIBLE) {
					toast.cancel();
					toast = Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_LONG);
					LinearLayout toastLayout = (LinearLayout) toast.getView();
					TextView toastTV = (TextView) toastLayout.getChildAt(0);
					toastTV.setPadding(20, 20, 20, 20);
					toastTV.setTextSize(16);
					toast.show();

				} else {
					toast = Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_LONG);
					LinearLayout toastLayout = (LinearLayout) toast.getView();
					TextView toastTV = (TextView) toastLayout.getChildAt(0);
					toastTV.setPadding(20, 20, 20, 20);
					toastTV.setTextSize(16);
					toast.show();
				}
			}
		});

	}

	public void showToast4() {
		// Posting to the UI thread lets this be called from background threads. The spinner cannot
		// be cancelled by the user.
		runOnUiThread(new Runnable() {
			public void run() {
				ProgressDialog dialog = new ProgressDialog(
						ActivateATU_Activity.this, 2);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage("Please wait while your transaction is being processed.");

				dialog.setTitle("Processing");

				dialog.setCancelable(false);
				dialog.show();

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sets the process default locale and this context's resource configuration to English
		// before setContentView, so the layout inflates with English resources.
		String languageToLoad = "en"; // your language
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration configx = new Configuration();
		configx.locale = locale;
		getBaseContext().getResources().updateConfiguration(configx,
				getBaseContext().getResources().getDisplayMetrics());

		setContentView(R.layout.activate_atu);

		Intent intentPass = getIntent();
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// SINGLE_TOP delivers NFC intents to this running instance instead of stacking a new copy.
		// Only ACTION_TECH_DISCOVERED with the shared tech lists is filtered.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		intentFilterArray = new IntentFilter[] { new IntentFilter(
				NfcAdapter.ACTION_TECH_DISCOVERED), };
		techListsArray = NfcDispatchInfo.techListsArray;

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		checkIfPhoneIsSilent();

		// Reflection sets ViewConfiguration's sHasPermanentMenuKey to false so the action bar
		// shows its overflow menu. If the field is missing or inaccessible, the exception is
		// swallowed and startup continues.
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			// presumably, not relevant
		}

		Can = intentPass.getStringExtra("Can");
		TextView mLink = (TextView) findViewById(R.id.link);
		if (mLink != null) {
			mLink.setMovementMethod(LinkMovementMethod.getInstance());
		}
		ActivateValue = (EditText) findViewById(R.id.activate_ATU);
		ActivateValue.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The keyboard is hidden as soon as the text reaches exactly 12 characters; longer
				// input is not blocked here.
				if (s.length() == 12) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(ActivateValue.getWindowToken(),
							0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		// Adding button listener
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Empty input gets a prompt, any length other than 12 is rejected, and only a
				// 12-character code proceeds, for example "123456789012".
				if (ActivateValue.getText().toString().length() == 0)

					showToastLong("Please enter Activation Code (ARN)");
				else {
					if (ActivateValue.getText().toString().length() != 12)

						showToastLong("Invalid Activation Code(ARN)");
					else {
						ref = ActivateValue.getText().toString();
						Log.i("ARN", "ActivationCode entered");

						ConfigObj obj = new ConfigObj(3,
								"GMT", true, false);
						String error = "";
						Log.i("payment activity", "start activate");
						// If initialisation throws, error holds the exception's description;
						// otherwise it stays "" so the next screen can tell the two cases apart.
						try {
							EzlNFCManager.getInstance().init(
									getApplicationContext(), obj, null);

							manager = EzlNFCManager.getInstance();
						} catch (NFCMException e) {
							e.printStackTrace();
							error = e.getDesc(e.getErrorCode());
						}
						Intent i2 = new Intent(ActivateATU_Activity.this,
								DoActivateATUActivity.class);
						i2.putExtra("ezlRef", ref);
						i2.putExtra("Can", Can);
						i2.putExtra("NFCMExceptionMsg", error);
						// This activity is not finished, so Back from the next screen returns to
						// the code entry.
						startActivity(i2);

						

					}
				}
			}

		});

		// handle onClick function for back button
		buttonBack = (ImageButton) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// finish this activity
				finish();

			}

		});
	}

	public void showToast1() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Stores the dialog in the dialog field, replacing any earlier reference held
				// there.
				dialog = new ProgressDialog(ActivateATU_Activity.this, 2);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				dialog.setMessage("Connectig with Paylah...");

				dialog.setTitle("Please wait");

				dialog.setCancelable(false);
				dialog.show();

			}
		});
	}

	/**
	 * Wraps the message in blank lines and centres it. This helper does not post to the UI thread,
	 * so it must be called from it.
	 */
	private void showToast(String msg) {
		Toast toast = Toast.makeText(getApplicationContext(), "\n" + msg
				+ "\n", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Unlike showToastLong, this does not cancel a toast that is already showing, so messages can
	 * queue.
	 */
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
	 * Only delegates to the superclass.
	 */
	@Override
	public void finish() {
		super.finish();
	}

}
