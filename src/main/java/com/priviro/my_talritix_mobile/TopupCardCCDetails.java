/*
 * Collects and checks credit card details for a card top-up, then passes them to DoPaymentActivity
 * together with the top-up values from the launching intent. onCreate reads those extras. When
 * Recurring is "Yes" it shows a saved card from the CCDetails array with the number and expiry
 * fields locked, so only the CVC is typed. Otherwise a text watcher uses the number's length, a
 * Luhn check and its first digit to pick a brand logo. The forward button repeats these checks,
 * validates the expiry and CVC, checks connectivity and starts the payment screen. When that
 * screen returns, onActivityResult may query a SOAP service for a recurring token on a background
 * task and store it in a local database, then moves on to TapCardActivity.
 */
package com.priviro.my_talritix_mobile;

import android.app.AlertDialog;
import com.priviro.my_talritix_mobile.models.SharedValue;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talritix.security.EZLEncryption;
import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.models.CreditCard;
import com.priviro.my_talritix_mobile.network.NetworkUtil;
import com.priviro.my_talritix_mobile.ws.FT02Q_InputCommon;
import com.priviro.my_talritix_mobile.ws.FT02Q_InputData;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class TopupCardCCDetails extends InactivityDectect {
	private ImageView imageViewMas, imageViewVis, imageViewAmx, imageViewBack;
	/**
	 * These fields mostly hold extras from the launching intent and are forwarded unchanged to
	 * DoPaymentActivity; onActivityResult overwrites userField1, Can, reCurrent and Recurring with
	 * the values the payment screen returns.
	 */
	private String ExpiryDate, Can, PurseBal, CardVa, TopupAmount, ConvenientFee, userField1, reCurrent, Recurring, RecurrentPaymentLink, InitialPaymentLinks, cardName, EMsg, DateOfBirth;
	private String dobVal, dobD, dobM, dobY, NRIC, cvv, ccArray[], ccArray2[];
	private EditText ccEdit, cvcEdit, expiryEdit;
	private ImageButton buttonBack, buttonForward;
	private TextView editText1;
	/**
	 * Host used by callRecurrentWS, where HttpsTransportSE joins it with port 443 and
	 * SERVICE_PATH.
	 */
	private static final String URL = SharedValue.host("203.0.113.10");
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String METHOD_NAME = "FT02Q_QueryTransaction";
	private static final String SOAP_ACTION = "http://tempuri.org/FT02Q_QueryTransaction";
	private static final String SERVICE_PATH = "/WebServices/FTS/WSOFTS/WSOFTS.asmx";
	DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Filled by callRecurrentWS only when the service answers with code 20000; writeRecurrent and
	 * deCCC read them afterwards.
	 */
	private String PaymentType, CCExpiryDate, RecurrentID, PartialPAN, deRecurrentID, ResponseCode;
	NFCDateSource datasource;
	/**
	 * The timestamp is formatted once, when the activity object is built, so every callRecurrentWS
	 * call on this instance sends the same 17-digit value (4+2+2+2+2+2+3 digits).
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
	Date date2 = new Date();
	private String currentDateTime = dateFormat.format(date2);
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		/* Inflate the menu; this adds items to the action bar if it is present. */
		getSupportMenuInflater().inflate(R.menu.not_home_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Only the home item finishes this activity; the other items open their screen on top of it,
	 * so back returns here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean defVal;
		Intent intent;
		switch (item.getItemId()) {
		case R.id.action_qr:
			intent = new Intent(this, QrScannerActivity.class);
			startActivity(intent);			
			return true;
		case R.id.action_information:
			goInfo();
			return true;
		case R.id.action_message:
			intent = new Intent(this, MessageListValueActivity.class);
			startActivity(intent);
			return true;
		case R.id.action_setting:
			intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			return true;
		case R.id.action_home:
			intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
			return true;
		default:
			defVal = super.onOptionsItemSelected(item);
			return defVal;
		}
	}
	
	/**
	 * Foreground dispatch may only stay enabled while the activity is in the foreground, so it is
	 * turned off here and back on in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the action bar menu each time the screen comes back.
		this.invalidateOptionsMenu(); 
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					intentFilterArray, techListsArray);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Forces the English locale before setContentView so the layout is inflated with English
    	// resources, whatever the device language.
    	String languageToLoad  = "en";		
    	Locale locale = new Locale(languageToLoad);
    	Locale.setDefault(locale);
    	Configuration configx = new Configuration();
    	configx.locale = locale;
    	getBaseContext().getResources().updateConfiguration(configx, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.topup_card_cc_details);
		Intent intentPass = getIntent();											
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// FLAG_ACTIVITY_SINGLE_TOP makes a discovered NFC tag reach this running instance instead
		// of starting a new copy of the activity.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		intentFilterArray = new IntentFilter[] { new IntentFilter(
				NfcAdapter.ACTION_TECH_DISCOVERED) };
		techListsArray = NfcDispatchInfo.techListsArray;
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Needs mAudioManager, which is set on the line before.
		checkIfPhoneIsSilent();
		
		// Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false, so the
		// action bar behaves as if the device had no hardware menu key; any failure, such as a
		// missing field, is ignored and the default menu behaviour stays.
		try {
	        ViewConfiguration config = ViewConfiguration.get(this);
	        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	        if(menuKeyField != null) {
	            menuKeyField.setAccessible(true);
	            menuKeyField.setBoolean(config, false);
	        }
	    } catch (Exception ex) {
	        // Ignore
	    }
		
		Can = intentPass.getStringExtra("Can");
		ExpiryDate = intentPass.getStringExtra("ExpiryDate");
		PurseBal = intentPass.getStringExtra("PurseBal");
		cardName = intentPass.getStringExtra("cardName");
		NRIC = intentPass.getStringExtra("NRIC");
		Recurring = intentPass.getStringExtra("Recurring");
		ConvenientFee = intentPass.getStringExtra("ConvenientFee");
		TopupAmount = intentPass.getStringExtra("TopupAmount");
		userField1 = intentPass.getStringExtra("userField1");
		CardVa = intentPass.getStringExtra("CardVa");
		Recurring = intentPass.getStringExtra("Recurring");
		TopupAmount = intentPass.getStringExtra("TopupAmount");
		reCurrent = intentPass.getStringExtra("reCurrent");
		InitialPaymentLinks = intentPass.getStringExtra("InitialPaymentLinks");
		RecurrentPaymentLink = intentPass.getStringExtra("RecurrentPaymentLink");
		// In the recurring path, index 0 is read as the card number, index 1 as the brand name and
		// index 2 as the expiry text.
		ccArray = intentPass.getStringArrayExtra("CCDetails");		
		ccEdit = (EditText) this.findViewById(R.id.ccEdit);
		expiryEdit = (EditText) this.findViewById(R.id.expiryEdit);
		cvcEdit = (EditText) this.findViewById(R.id.cvcEdit);
		imageViewMas = (ImageView) this.findViewById(R.id.imageViewMas);
		imageViewVis = (ImageView) this.findViewById(R.id.imageViewVis);
		imageViewAmx = (ImageView) this.findViewById(R.id.imageViewAmex);				
		imageViewBack = (ImageView) this.findViewById(R.id.imageView3);
		
		// Saved-card mode: the array must have at least three entries. The brand must match
		// "Mastercard", "Visa" or "Amex" exactly; any other value leaves the logos as the layout
		// set them. The CVC field stays focusable and is highlighted because it is the only input
		// left.
		if(Recurring.toString()!=null && Recurring.equals("Yes")){				
			ccEdit.setText(ccArray[0].toString());			
			ccEdit.setFocusable(false);			
			if(ccArray[1].toString().equals("Mastercard")){
				imageViewVis.setVisibility(View.GONE);
				imageViewAmx.setVisibility(View.GONE);
				imageViewMas.setVisibility(View.VISIBLE);
			}
			else if(ccArray[1].toString().equals("Visa")){
				imageViewVis.setVisibility(View.VISIBLE);
				imageViewMas.setVisibility(View.GONE);
				imageViewAmx.setVisibility(View.GONE);
			}
			else if(ccArray[1].toString().equals("Amex")){
				imageViewVis.setVisibility(View.GONE);
				imageViewMas.setVisibility(View.GONE);
				imageViewAmx.setVisibility(View.VISIBLE);
			}
			expiryEdit.setFocusable(false);
			expiryEdit.setText(ccArray[2].toString());			
			cvcEdit.setHintTextColor(getResources().getColor(R.color.pomegranate));
			cvcEdit.setShadowLayer(2.0f, 2.0f, 2.0f, getResources().getColor(R.color.midnightBlue));
		}
		else{						
			cvcEdit.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
		}
		buttonBack = (ImageButton) this.findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		buttonForward = (ImageButton) this.findViewById(R.id.buttonForward);
		// Updates the logo and CVC hint while a new number is typed; does nothing in saved-card
		// mode. At 15 characters starting with "3" it shows Amex and asks for 4 digits, and other
		// 15-character input leaves the logos as they are. At 16 characters it runs the Luhn check
		// first: "4111111111111111" sums to 30, so it passes and starts with "4", which shows
		// Visa. Any other length hides every logo.
		ccEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(Recurring.equals("Yes")){
					
				}
				else{
										
					if(s.length() == 15) {
						if(ccEdit.getText().toString().startsWith("3")) {
							imageViewVis.setVisibility(View.GONE);
							imageViewAmx.setVisibility(View.VISIBLE);
							imageViewMas.setVisibility(View.GONE);
							cvcEdit.setHint("last 4 digits");
						}												
					} else if(s.length() == 16) {
						cvcEdit.setHint("last 3 digits");
						boolean e = isCreditCardValid(ccEdit.getText().toString());
						if(e==true){
							if(ccEdit.getText().toString().startsWith("4")) {
								imageViewVis.setVisibility(View.VISIBLE);
								imageViewMas.setVisibility(View.GONE);
								imageViewAmx.setVisibility(View.GONE);
							} else if(ccEdit.getText().toString().startsWith("5")) {
								imageViewVis.setVisibility(View.GONE);
								imageViewAmx.setVisibility(View.GONE);
								imageViewMas.setVisibility(View.VISIBLE);
							} else {
								showToastShort("Only Mastercard/Visa and Amex cards are supported.");
								imageViewVis.setVisibility(View.GONE);
								imageViewMas.setVisibility(View.GONE);
								imageViewAmx.setVisibility(View.GONE);
							}
						}
						else if(e==false){
							showToastShort("Credit card number invalid.");
							imageViewVis.setVisibility(View.GONE);
							imageViewMas.setVisibility(View.GONE);
							imageViewAmx.setVisibility(View.GONE);
						}
					} else {
						cvcEdit.setHint("last 3 digits");
						imageViewVis.setVisibility(View.GONE);
						imageViewMas.setVisibility(View.GONE);
						imageViewAmx.setVisibility(View.GONE);
					}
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
		
		expiryEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		// Check order for a new card: number, then expiry, then CVC length, then connectivity; the
		// first failure shows a toast and returns. In saved-card mode the number and expiry checks
		// are skipped, and the CVC check below measures the saved number held in ccEdit.
		buttonForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Recurring.equals("Yes")){
					// A 15-digit number is accepted on its leading "3" alone; no Luhn check is run
					// for this length.
					if(ccEdit.getText().toString().length()==15) {
						if(!ccEdit.getText().toString().startsWith("3")) {
							showToastShort("Credit card number invalid.");
							imageViewVis.setVisibility(View.GONE);
							imageViewMas.setVisibility(View.GONE);
							imageViewAmx.setVisibility(View.GONE);
							return;
						}
						else if(ccEdit.getText().toString().startsWith("3")) {
							imageViewVis.setVisibility(View.GONE);
							imageViewAmx.setVisibility(View.VISIBLE);
							imageViewMas.setVisibility(View.GONE);
						}
					}					
					else if(ccEdit.getText().toString().length()!=16){
						showToastShort("Please fill in the credit card number.");
						imageViewVis.setVisibility(View.GONE);
						imageViewMas.setVisibility(View.GONE);
						imageViewAmx.setVisibility(View.GONE);
						return;
					}
					else if(ccEdit.getText().toString().length()==16){
						boolean e = isCreditCardValid(ccEdit.getText().toString());
						if(e==false){
							showToastShort("Credit card number invalid.");
							imageViewVis.setVisibility(View.GONE);
							imageViewMas.setVisibility(View.GONE);
							imageViewAmx.setVisibility(View.GONE);
							return;
						}
						else if(ccEdit.getText().toString().startsWith("4")) {
							imageViewVis.setVisibility(View.VISIBLE);
							imageViewMas.setVisibility(View.GONE);
							imageViewAmx.setVisibility(View.GONE);
									
						} else if(ccEdit.getText().toString().startsWith("5")) {
							imageViewVis.setVisibility(View.GONE);
							imageViewAmx.setVisibility(View.GONE);
							imageViewMas.setVisibility(View.VISIBLE);
						} else {
							showToastShort("Only Mastercard/Visa Visa and Amex cards are supported.");
							imageViewVis.setVisibility(View.GONE);
							imageViewMas.setVisibility(View.GONE);
							imageViewAmx.setVisibility(View.GONE);
							return;
						}
					}
					
					// The expiry must be exactly four characters in MMyy form, with no separator.
					String input = expiryEdit.getText().toString();
					if(input.length()!=4 ){
						showToastShort("Please fill in the expiry date.");						
						expiryEdit.requestFocus();
						return;
					}
					// Non-lenient parsing rejects impossible months, so "1326" throws
					// ParseException and shows "Invalid expiry date." instead of rolling over into
					// the next year.
					SimpleDateFormat sdf = new SimpleDateFormat("MMyy");
				    sdf.setLenient(false);
				    try {
						Date date = sdf.parse(input);
						// The card is valid to the end of its expiry month.
						Calendar validTo = Calendar.getInstance();
						validTo.setTime(date);
						validTo.add(Calendar.MONTH, 1);
						// For input MMyy the parsed date is midnight on the first day of month MM;
						// adding one month moves it to the first day of the next month, so the
						// card is refused only from that moment on.
						boolean expired = !validTo.getTime().after(new Date());
						if(expired==true){
							showToastShort("Credit card expired.");				    		
				    		expiryEdit.requestFocus();
				    		return;						
						}
					} catch (ParseException e) {
						showToastShort("Invalid expiry date.");				    		
			    		expiryEdit.requestFocus();
			    		return;	
					}
					
				}
				
				// The CVC length follows the number length: 16 digits need exactly 3 and 15 digits
				// need exactly 4. Any other number length, which only saved-card mode can reach,
				// skips the CVC check.
				if(ccEdit.getText().toString().length()==16 ){
					if(cvcEdit.getText().toString().length()==0){
						showToastShort("Please fill in the CVC.");
						cvcEdit.requestFocus();
						return;
					}
					else if(cvcEdit.getText().toString().length()!=3 ){
						showToastShort("Invalid CVC.");
						cvcEdit.requestFocus();
						return;
					}
				}
				else if(ccEdit.getText().toString().length()==15 ){
					if(cvcEdit.getText().toString().length()==0){
						showToastShort("Please fill in the CVC.");
						cvcEdit.requestFocus();
						return;
					}
					else if(cvcEdit.getText().toString().length()!=4 ){
						showToastShort("Invalid CVC.");
						cvcEdit.requestFocus();
						return;
					}
				}
				
				// A null status does nothing at all; the "not connected" message is shown as a
				// toast and nothing is sent.
				if(NetworkUtil.getConnectivityStatusString(TopupCardCCDetails.this) != null) {
					if(NetworkUtil.getConnectivityStatusString(TopupCardCCDetails.this).equals(NetworkUtil.TYPE_NOT_CONNECTED_MSG)) {
						showToastLong(NetworkUtil.getConnectivityStatusString(TopupCardCCDetails.this));					
					} else {
						Intent intent;
						// Both paths set their payment link field to "" after putting it in the
						// intent. The recurring path sends a copy of CCDetails, as its own array is
						// cleared next, instead of the typed number and expiry.
						if(Recurring.equals("Yes")){
							intent = new Intent(TopupCardCCDetails.this, DoPaymentActivity.class);
							intent.putExtra("RecurrentPaymentLink",RecurrentPaymentLink);
							intent.putExtra("CCDetails",ccArray.clone());
							Arrays.fill(ccArray, null);
							RecurrentPaymentLink = "";
						}
						else
						{
							intent = new Intent(TopupCardCCDetails.this, DoPaymentActivity.class);
							intent.putExtra("InitialPaymentLinks",InitialPaymentLinks);
							// Reorders the expiry from MMyy to yyMM, so "0627" becomes "2706". If
							// parsing fails, expiryValue stays the empty string.
							DateFormat dffrom = new SimpleDateFormat("MMyy", Locale.ENGLISH);
							DateFormat dfto = new SimpleDateFormat("yyMM", Locale.ENGLISH);
							String expiryValue = "";
							try {
								expiryValue = dfto.format(dffrom.parse(expiryEdit.getText().toString()));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							intent.putExtra("numCC", ccEdit.getText().toString());
							intent.putExtra("expiryCC", expiryValue);
							// The typed number is cleared once it is in the intent, so it is not
							// still on screen when the user comes back.
							ccEdit.setText("");
							InitialPaymentLinks = "";
						}
						
						intent.putExtra("TopupAmount", TopupAmount);
						intent.putExtra("ConvenientFee", ConvenientFee);
						intent.putExtra("reCurrent", reCurrent);
						intent.putExtra("Recurring", Recurring);
						intent.putExtra("Can", Can);
						intent.putExtra("cardName", cardName);
						// The CVC is read into the intent first, and the field is cleared only
						// after every extra is set.
						intent.putExtra("cvv", cvcEdit.getText().toString());
						intent.putExtra("ActivityType", "TopUp");
						intent.putExtra("PurseBal", PurseBal);
						intent.putExtra("NRIC", NRIC);							
						intent.putExtra("userField1", userField1);					
						cvcEdit.setText("");
						startActivity(intent);
					}
				}
			}
		});
	}
	
	/**
	 * Returns true only when the value has exactly 8 characters. An empty value shows "required"
	 * and any other length shows "invalid". A null argument throws.
	 */
	private boolean validateDob(String aValue) {
		boolean result = false;
		if(aValue.length() < 1){
			this.showToastShort("Date Of Birth is required.");
		}else if(aValue.length() != 8){
			this.showToastShort("Date Of Birth is invalid.");
		}else{
			result = true;
		}
		return result;
	}

	public void goInfo() {
		final Intent intentPass = new Intent(this, InformationActivity.class);
		startActivity(intentPass);
	}
			
	private MenuItem soundMenu;
	private boolean mPhoneIsSilent;
	private AudioManager mAudioManager;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilterArray;
	private String[][] techListsArray;
	private NfcAdapter nfcAdapter;
	private Toast toast;	
		
	/**
	 * Sets the soundMenu icon to match mPhoneIsSilent; soundMenu must already refer to a menu
	 * item.
	 */
	private void checkSound() {	
		if (mPhoneIsSilent) {
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
		} else {
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
		}
	}

	/**
	 * Switches the ringer between normal and silent and keeps mPhoneIsSilent and the icon in step,
	 * so the next call reverses this one.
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
	 * Only RINGER_MODE_SILENT counts as silent; vibrate mode sets mPhoneIsSilent to false.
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
	 * Opens a new NFCDateSource on every call and closes it before returning the stored date of
	 * birth.
	 */
	public String getDob() {
		datasource = new NFCDateSource(this);
		datasource.open();
		String dob = datasource.getAccountDob();
		datasource.close();
		return dob;
	}

	/**
	 * Posts to the UI thread, so it can be called from any thread. A toast still on screen is
	 * cancelled first, so a new message replaces the old one instead of waiting behind it. The
	 * toast view is cast to LinearLayout and its first child to TextView, to add 20px padding and
	 * set the text size to 16.
	 */
	@Override
	public void showToastLong(final String msg) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (toast != null && toast.getView().getWindowVisibility() == View.VISIBLE) {
					toast.cancel();
					toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
					LinearLayout toastLayout = (LinearLayout) toast.getView();
					TextView toastTV = (TextView) toastLayout.getChildAt(0);
					toastTV.setPadding(20, 20, 20, 20);
					toastTV.setTextSize(16);
					toast.show();
				}
				else {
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
	 * Works like showToastLong and shares the same toast field; it also uses Toast.LENGTH_LONG.
	 */
	public void showToastShort(final String msg) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (toast != null && toast.getView().getWindowVisibility() == View.VISIBLE) {
					toast.cancel();
					toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
					LinearLayout toastLayout = (LinearLayout) toast.getView();
					TextView toastTV = (TextView) toastLayout.getChildAt(0);
					toastTV.setPadding(20, 20, 20, 20);
					toastTV.setTextSize(16);
					toast.show();
				}
				else {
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
	 * Shows a spinner dialog that back cannot dismiss; the dialog is built on the UI thread, so
	 * this method can be called from a worker thread.
	 */
	public void showToast4() {	
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				ProgressDialog pd = new ProgressDialog(TopupCardCCDetails.this, AlertDialog.THEME_HOLO_DARK);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setMessage("Please wait while your transaction is being processed.");
				pd.setTitle("Processing");
				pd.setCancelable(false);
				pd.show();						
			}
		});
	}
	
	/**
	 * Looks only at the first digit: "4" gives Visa, "5" MasterCard, "3" Amex, and anything else,
	 * such as "6", gives "Not supported". A null argument throws.
	 */
	public static String cCType(String cCNum) {
	    if (cCNum.startsWith("4")) {
	        return "Visa";
	    } else if (cCNum.startsWith("5")) {
	        return "MasterCard";
	    } else if (cCNum.startsWith("3")) {
	        return "Amex";
	    } else {
	        return "Not supported";
	    }
	}
	
	/**
	 * Luhn check: walks from the last digit to the first and doubles every second digit. A doubled
	 * value above 9 becomes n % 10 + 1, which is the sum of its digits: 7 doubled is 14, and 14 %
	 * 10 + 1 = 5. The number is valid when the total is a multiple of 10. Any non-digit character
	 * throws NumberFormatException, and an empty string sums to 0 and returns true.
	 */
	public static boolean isCreditCardValid(String cardNumber) {
		String digitsOnly = cardNumber;
	   
	    // Set starting values 
	    int sum = 0;
	    boolean alternate = false;

	    for (int i = digitsOnly.length() - 1; i >= 0; i--) {
    	    int n = Integer.parseInt(digitsOnly.substring(i, i + 1));
	        if (alternate) {
	            n *= 2;
	            if (n > 9) {
	                n = (n % 10) + 1;
	            }
	        }
	        sum += n;
	        alternate = !alternate;
	    }
	    if (sum % 10 == 0)
	    	return true;
	    else
	    	return false;
	}
	
	/**
	 * Decrypts RecurrentID with Can and PartialPAN, which callRecurrentWS must have set. A return
	 * code of 0 or less is taken as success. The token is then split as prefix-TTMMyyyy-suffix:
	 * the text between the first and last dash gives a two-character type TT and an MMyyyy expiry,
	 * which is reformatted as MMM-yyyy. Any exception, such as a token with no dashes, is caught
	 * and printed.
	 */
	public void deCCC(){
		final StringBuilder versionInfo = new StringBuilder();
		final StringBuilder origToken = new StringBuilder();
		try {
			// Encryption
			EZLEncryption enc = new EZLEncryption();
			// Initialize encryption objects
			enc.Crypto(PartialPAN, Can);
			// If rc is positive, deRecurrentID keeps its earlier value, which is null before any
			// successful decrypt.
			int rc = enc.EZL_TOKEN_decrypt(Can, RecurrentID, PartialPAN, origToken, versionInfo);
				if (rc <= 0) {
					deRecurrentID = origToken.toString();
				}
			String tempRecurrentID = deRecurrentID.substring(deRecurrentID.indexOf("-") + 1,
			deRecurrentID.lastIndexOf("-"));
			String ccType = tempRecurrentID.substring(0,2);
			String cardExpiry = tempRecurrentID.substring(2,tempRecurrentID.length());
			DateFormat dffrom = new SimpleDateFormat("MMyyyy", Locale.ENGLISH);
			DateFormat dfto = new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH);
			try {
				String CardExpiryDate = dfto.format(dffrom.parse(cardExpiry));
			} catch (ParseException e) {
				e.printStackTrace();
			}
					
		} catch (Exception e) {
			e.printStackTrace();
		} 	
	}
	
	/**
	 * Sends one synchronous FT02Q_QueryTransaction SOAP call, so it must run off the main thread;
	 * onActivityResult runs it from doInBackground. The InputCommon and InputData objects are
	 * nested in a Request_FT02QQueryTransaction element inside the method element. A ResponseCode
	 * of 20000 fills PartialPAN, RecurrentID, PaymentType and CCExpiryDate; any other code leaves
	 * those fields as they were.
	 */
	public void callRecurrentWS(){							
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);												
		try {
			FT02Q_InputCommon commonInput = new FT02Q_InputCommon();			
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	
			String deviceID;
			// Falls back from the telephony device ID to Settings.Secure.ANDROID_ID, and then to
			// the literal "Error", so sourceId is never null.
			if(telephonyManager.getDeviceId() != null)
				deviceID = telephonyManager.getDeviceId();
			else
				deviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			
			if (deviceID == null)
				deviceID = "Error";
		
			commonInput.version = "1.0.0";
			commonInput.securityLevel = "1";
			commonInput.sourceType = "1011";
			commonInput.sourceId = deviceID;
			commonInput.destinationType = "6001";
			commonInput.destinationId = "NA";
			commonInput.dateTime = currentDateTime;
			commonInput.encryptionAlgorithm = "NA";
			commonInput.keyName = "NA";
			commonInput.signature = "NA";		
			
			FT02Q_InputData inputData = new FT02Q_InputData();	
			inputData.cAN = Can;
			inputData.transType = "003";
			inputData.status = "0";
			// userField1 is the reference the payment screen returned, since onActivityResult
			// stores it before this call.
			inputData.transactionReferenceNumber = userField1;
			inputData.rFU1 = "NA";
			inputData.rFU2 = "NA";			
			
			SoapObject Request_FT02QQueryTransaction =new SoapObject(NAMESPACE, "Request_FT02QQueryTransaction");
	
			PropertyInfo commonProperty = new PropertyInfo();
			commonProperty.setName("InputCommon");
			commonProperty.setValue(commonInput);
			commonProperty.setType(commonInput.getClass());
											
			PropertyInfo inputDataProperty = new PropertyInfo();
			inputDataProperty.setName("InputData");
			inputDataProperty.setValue(inputData);
			inputDataProperty.setType(inputData.getClass());			
			
			Request_FT02QQueryTransaction.addProperty(commonProperty);
			Request_FT02QQueryTransaction.addProperty(inputDataProperty);			
			
			request.addSoapObject(Request_FT02QQueryTransaction);
					
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);			
			// dotNet mode matches the ASMX .NET service, and the two mappings let ksoap2 write the
			// input objects under their type names in NAMESPACE.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);	
			envelope.addMapping(NAMESPACE, "FT02Q_InputCommon", new FT02Q_InputCommon().getClass()); 
			envelope.addMapping(NAMESPACE, "FT02Q_InputData", new FT02Q_InputData().getClass()); 
			
			// Port 443 with an 18000 ms timeout.
			HttpsTransportSE androidHttpTransport = new HttpsTransportSE(URL, 443, SERVICE_PATH, 18000);
			androidHttpTransport.debug = true;
			
			try {
				androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject)envelope.getResponse();
			SoapObject bodyIn = (SoapObject)envelope.bodyIn;
			SoapObject sObjectOutputData = (SoapObject) response.getProperty("OutputData");
			SoapObject sObjectOutputCommon = (SoapObject) response.getProperty("OutputCommon");				
			
			// Any exception, such as a missing property or a timeout, is caught below, which
			// leaves ResponseCode at its previous value.
			ResponseCode = sObjectOutputCommon.getPropertyAsString("ResponseCode");
			if(ResponseCode.equals("20000")){
				PartialPAN = sObjectOutputData.getPropertyAsString("PartialPAN");
				RecurrentID = sObjectOutputData.getPropertyAsString("RecurrentID");
				PaymentType = sObjectOutputData.getPropertyAsString("PaymentType");
				System.out.println("=PaymentType= "+PaymentType);
				CCExpiryDate = sObjectOutputData.getPropertyAsString("CCExpiryDate");
				System.out.println("=CCExpiryDate= "+CCExpiryDate);
			}						
			} catch (Exception e) {
				e.printStackTrace();
			}						
		} catch (Exception e) {
			e.printStackTrace();
		} 		
	}
	
	/**
	 * Called only after callRecurrentWS returned 20000, because toString on the unset fields would
	 * throw. A RecurrentID not yet stored gets a new row marked LastTick "Yes". An existing one
	 * instead has every row's LastTick set to "No"; updateRecurrent then marks this ID "Yes"
	 * again.
	 */
	public void writeRecurrent() { 
		datasource = new NFCDateSource(this);
		datasource.open();						
		int reCCount = datasource.getCCRecurrentIDCount(RecurrentID.toString());
		if (reCCount == 0) {
			CreditCard creditcard = new CreditCard();
			creditcard.setPartialPAN(PartialPAN.toString());
			creditcard.setCanID(Can.toString());
			creditcard.setRecurrentID(RecurrentID.toString());
			creditcard.setPaymentType(PaymentType.toString());
			creditcard.setCcExpiryDate(CCExpiryDate.toString());	
			creditcard.setLastTick("Yes");
			datasource.create(creditcard);
		}
		else if(reCCount>0){			
			datasource.setCCLastTickToNo();
		}
		datasource.close();
	}
	
	/**
	 * Marks the row for the current RecurrentID with LastTick "Yes".
	 */
	public void updateRecurrent() {
		datasource = new NFCDateSource(this);
		datasource.open();						
		datasource.updateCCLastTick("Yes", RecurrentID);
		datasource.close();
	}
	
	/**
	 * Sets LastTick to "No" on every stored card, opening and closing its own data source.
	 */
	public void writeAlLTickToNo() {
		datasource = new NFCDateSource(this);
		datasource.open();						
		datasource.setCCLastTickToNo();
		datasource.close();
	}
	
	/**
	 * Any request code is handled the same way; data must not be null. Code defaults to 3, and
	 * only 1 counts as success. The recurring query runs only when the payment used a new card
	 * (Recurring "No") and reCurrent is "Yes". TapCardActivity is started straight away, without
	 * waiting for the task. The task's toasts use the application context, so they can still show
	 * after this activity has finished.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);				
			int returnedCode = data.getExtras().getInt("Code", 3);
			userField1 = data.getStringExtra("userField1");
			Can = data.getStringExtra("Can");
			EMsg = data.getStringExtra("EMsg");
			reCurrent = data.getStringExtra("reCurrent");
			Recurring = data.getStringExtra("Recurring");
			if (returnedCode != 1) {				
				Toast toast = Toast.makeText(getApplicationContext(), "\n"+EMsg+"\n", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();				
			} else {
				new AsyncTask<Void, Void, Void>() {	
					@Override
					protected Void doInBackground(Void... params) {
						if(Recurring.equals("No") && reCurrent!=null && reCurrent.equals("Yes")){
							callRecurrentWS();
							if(ResponseCode!=null && ResponseCode.equals("20000")){
								writeRecurrent();
								updateRecurrent();
							}
						}
						return null;						
					}										
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						// A null ResponseCode means no query was made and shows the tap-card
						// prompt, as does 20000; any other code shows "Payment Failed".
						if(ResponseCode!=null){
							if(ResponseCode.equals("20000")){
								Toast toast = Toast.makeText(getApplicationContext(), "\nPlease tap your card to update new balance.\n", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
							else{
								Toast toast = Toast.makeText(getApplicationContext(), "\nPayment Failed\n", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
						else{
							Toast toast = Toast.makeText(getApplicationContext(), "\nPlease tap your card to update new balance.\n", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected void onCancelled(Void result) {
						super.onCancelled(result);
					}
					
				}.execute();
					
			}
			Intent intentPass = new Intent(TopupCardCCDetails.this, TapCardActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing TapCardActivity,
			// and finish() removes this screen from the back stack.
			intentPass.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentPass);
			finish();
		
	}
	
	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void finish() {		
		super.finish();
	}

}
