/*
 * Shows the saved credit card used for a recurring top-up and, on confirmation, passes it and the
 * payment link on to the verification screen. onCreate reads the top-up values from the launching
 * intent and then starts a background task. That task calls getCCDetails, which loads the first
 * ticked card from the local database into shared fields. On the UI thread, deCCC decrypts the
 * card's recurrent ID from those fields and appends it to RecurrentPaymentLink, and reformatCC
 * fills the card views and ccArray. If decryption fails, the activity returns a result that asks
 * for new card details, and finishes. callRecurrentWS is a SOAP alternative that fetches
 * PartialPAN and RecurrentID by transaction reference before calling deCCC.
 */
package com.priviro.my_talritix_mobile;

import android.app.Activity;
import com.priviro.my_talritix_mobile.models.SharedValue;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talritix.security.EZLEncryption;
import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.models.CreditCard;
import com.priviro.my_talritix_mobile.ws.FT02Q_InputCommon;
import com.priviro.my_talritix_mobile.ws.FT02Q_InputData;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class TopupCardPaymentDetailsRCActivity extends Activity {
	
	/**
	 * Starts as the intent extra; getCCDetails overwrites it with "Yes" when a saved card is found
	 * and "No" when none is. The forward button passes it on.
	 */
	private String Recurring;
	/**
	 * Comes from the intent extra. Each successful deCCC appends "&tokenid=" plus the decrypted
	 * token, and the forward button removes "&recurrentid=INIT" before passing it on.
	 */
	private String RecurrentPaymentLink;
	private String InitialPaymentLinks;
	private String CardVa;
	private String TopupAmount;
	private String PurseBal;
	private String NRIC;
	/**
	 * Mirrors the ringer mode: checkIfPhoneIsSilent sets it and toggleSound flips it, keeping it
	 * in step with the menu icon.
	 */
	private boolean mPhoneIsSilent;
	private MenuItem soundMenu;
	private AudioManager mAudioManager;
	
	private TextView CC_NumEdit;
	private TextView CC_TypeEdit;
	private TextView CC_ExpireEdit;
	
	NFCDateSource datasource;
	
	private ImageButton buttonBack;
	private ImageButton buttonForward;
	private Button changeCCBtn2;
	
	private String cardName;
	private String Can;
	
	private TextView textView1;
	private TextView textView1x;
	
	DecimalFormat df = new DecimalFormat("0.00");
	
	/**
	 * The pattern yields a 17-digit timestamp running from year down to millisecond.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
    Date date = new Date();
	/**
	 * Formatted once, when the activity object is built, so a SOAP request carries the creation
	 * time rather than the time of the call.
	 */
	private String currentDateTime = dateFormat.format(date);
    
	private String userField1;
	
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String METHOD_NAME = "FT02Q_QueryTransaction";
	private static final String URL = SharedValue.host("203.0.113.10");
	private static final String fIlex = "/WebServices/FTS/WSOFTS/WSOFTS.asmx";
	/**
	 * Namespace and method name joined, the SOAPAction form that ASMX services expect.
	 */
	private static final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
	private String PartialPAN;

	/**
	 * rrCan, RecurrentID, PaymentType and CCExpiryDate are filled by getCCDetails and must be set
	 * before deCCC, reformatCC or writeResetRecurrent run.
	 */
	private String rrCan;
	private String RecurrentID;
	private String deRecurrentID;
	private String PaymentType;
	private String CCExpiryDate;
	
	/**
	 * Slot 0 holds the masked number, slot 1 the card type text and slot 2 the expiry as MMyy.
	 * reformatCC fills the array, and it is sent as the "CCDetails" extra.
	 */
	private String[] ccArray = new String[3];
	
	
	public void goInfo() {
		// Opens the information screen
		Intent intentPass = new Intent(this, InformationActivity.class);
		startActivity(intentPass);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.not_home_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Picks the menu icon from mPhoneIsSilent; soundMenu must already refer to a menu item.
	 */
	private void checkSound() {
		if (mPhoneIsSilent) {
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
		} else {
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
		}
	}
	
	/**
	 * Switches the ringer between normal and silent and updates the icon and flag together, so
	 * checkSound stays consistent.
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
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_qr:
				Intent intent = new Intent(this, QrScannerActivity.class);
				startActivity(intent);
				return true;
			case R.id.action_message:
				Intent intent1 = new Intent(this, MessageListValueActivity.class);
				startActivity(intent1);
				return true;
			case R.id.action_information:
				goInfo();
				return true;
			case R.id.action_setting:
				Intent intent2 = new Intent(this, SettingActivity.class);
				startActivity(intent2);
				return true;
			case R.id.action_home:
				Intent intent3 = new Intent(this, HomeActivity.class);
				startActivity(intent3);
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	private void checkIfPhoneIsSilent() {
		int ringermode = mAudioManager.getRingerMode();
		// Only silent mode counts; vibrate mode leaves the flag false.
		if (ringermode == AudioManager.RINGER_MODE_SILENT) { 
			mPhoneIsSilent = true;
		} else {
			mPhoneIsSilent = false;
		}
	}
	
	private void toggleUi() {
	}
	
	/**
	 * Returns false when decryption fails. EZL_TOKEN_decrypt takes rrCan, the encrypted
	 * RecurrentID and PartialPAN, and writes the clear token into sOrigToken.
	 */
	public Boolean deCCC () {
		StringBuilder sSerialNo = new StringBuilder();
		StringBuilder sOrigToken = new StringBuilder();
		StringBuilder sVersionInfo = new StringBuilder();
		Boolean bDec = true;
		int iRet = 1;
		
		try {
			
			//Decrypt Recurrent ID
			EZLEncryption enc = new EZLEncryption();
			// A null RecurrentID throws here, and the catch turns that into a false result.
			RecurrentID = RecurrentID.toString();
			iRet = enc.EZL_TOKEN_decrypt(rrCan, RecurrentID, PartialPAN, sOrigToken, sVersionInfo);
	        
	        // A positive return code means failure; zero or below is treated as success.
	        if(iRet > 0) {
	        	bDec = false;
	        } else {
	        	deRecurrentID = sOrigToken.toString();
	        	
	        	// Each successful call appends another tokenid parameter, so the link holds one
	        	// per successful call.
	        	RecurrentPaymentLink = RecurrentPaymentLink + "&tokenid=" + deRecurrentID;
	        }
		} catch (Exception ex)	{
			ex.printStackTrace();
			bDec = false;
		}
		
		return bDec;
	}
	
	/**
	 * Builds a FT02Q query from a common header and the transaction data and posts it over HTTPS.
	 * It stores PartialPAN and RecurrentID from the reply's OutputData. Every exception is printed
	 * and swallowed, so callers cannot tell whether the fields were updated.
	 */
	public void callRecurrentWS() {
		//Query the transaction to get the partial PAN and recurrent ID
		SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
		
		//Build the request data
		try {
			FT02Q_InputCommon srv2 = new FT02Q_InputCommon();
			String deviceID;
			TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
			
			// Prefers the telephony device ID and falls back to ANDROID_ID; if both are null the
			// source ID becomes "Error".
			if(null != telephonyManager.getDeviceId()) {
				deviceID = telephonyManager.getDeviceId();
	    	} else {
	    		deviceID = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	    	}
	    	if(null == deviceID) {
	    		deviceID = "Error";
	    	}
			
			srv2.version = "1.0.0";
			srv2.securityLevel = "1";
			srv2.sourceType = "1011";
			srv2.sourceId = deviceID;
			srv2.destinationType = "6001";
			srv2.destinationId = "NA";
			srv2.dateTime = currentDateTime;
			srv2.encryptionAlgorithm = "NA";
			srv2.keyName = "NA";
			srv2.signature = "NA";
			
			FT02Q_InputData srv3 = new FT02Q_InputData();
			
			srv3.cAN = Can;
			srv3.transType = "003";
			// The query is keyed by the transaction reference passed in as userField1, together
			// with the Can extra.
			srv3.transactionReferenceNumber = userField1;
			srv3.rFU1 = "NA";
			srv3.rFU2 = "NA";
			
			SoapObject Request_FT02QQueryTransaction = new SoapObject(NAMESPACE, "Request_FT02QQueryTransaction");
			
			PropertyInfo pii = new PropertyInfo();
			pii.setName("InputCommon");
			pii.setValue(srv2);
			pii.setType(srv2.getClass());
			
			PropertyInfo pii2 = new PropertyInfo();
			pii2.setName("InputData");
			pii2.setValue(srv3);
			pii2.setType(srv3.getClass());
			
			Request_FT02QQueryTransaction.addProperty(pii);
			Request_FT02QQueryTransaction.addProperty(pii2);
			Request.addSoapObject(Request_FT02QQueryTransaction);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Makes ksoap2 serialize the request in the .NET style that ASMX services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Request);
			
			// The mappings let the envelope serialize these classes under their type names in
			// NAMESPACE.
			envelope.addMapping(NAMESPACE, "FT02Q_InputCommon", new FT02Q_InputCommon().getClass());
			envelope.addMapping(NAMESPACE, "FT02Q_InputData", new FT02Q_InputData().getClass());
			
			// Host from SharedValue, port 443, the service path and an 18000 ms timeout.
			HttpsTransportSE androidHttpTransport = new HttpsTransportSE(URL, 443, fIlex, 18000);
			
			androidHttpTransport.debug = true;
			
			try {
				androidHttpTransport.call(SOAP_ACTION, envelope);
				SoapObject response = (SoapObject)envelope.getResponse();
				SoapObject body = (SoapObject)envelope.bodyIn;
				// If OutputData or a property is missing, this throws; the inner catch then skips
				// deCCC.
				SoapObject sObjectOutputData = (SoapObject)response.getProperty("OutputData");
				PartialPAN = sObjectOutputData.getPropertyAsString("PartialPAN");
				RecurrentID = sObjectOutputData.getPropertyAsString("RecurrentID");
				deCCC();
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}  
	
	/**
	 * Parses CCExpiryDate as yyMM. It formats the date as a three-letter month, a dash and a
	 * four-digit year for display, and as MMyy for ccArray. A parse failure leaves that string
	 * empty.
	 */
	public void reformatCC() {
		try {
			DateFormat dffrom = new SimpleDateFormat("yyMM", Locale.ENGLISH);
			DateFormat dfto = new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH);
			DateFormat dfto2 = new SimpleDateFormat("MMyy", Locale.ENGLISH);
			
			String CCExpiry = "";
			String CCExpiry2 = "";
			try {
				CCExpiry = dfto.format(dffrom.parse(CCExpiryDate));
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
			
			try {
				CCExpiry2 = dfto2.format(dffrom.parse(CCExpiryDate));
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
		
			// Appends to whatever text the view already holds instead of replacing it.
			CC_NumEdit.setText(CC_NumEdit.getText() + "****-****-****-" + PartialPAN);
			
			// Only "2" and "3" add a type name; other values leave the type view unchanged. A null
			// PaymentType throws, and the outer catch skips the rest of the method.
			if(PaymentType.equals("2")) {
				CC_TypeEdit.setText(CC_TypeEdit.getText() + "Mastercard");
			}
			
			if(PaymentType.equals("3")) {
				CC_TypeEdit.setText(CC_TypeEdit.getText() + "Visa");
			}


			CC_ExpireEdit.setText(CC_ExpireEdit.getText() + CCExpiry);
			
			// Twelve asterisks followed by the partial number.
			ccArray [0] = "************" + PartialPAN;
			ccArray [1] = CC_TypeEdit.getText().toString();
			ccArray [2] = CCExpiry2;
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Uses only the first card from findAllCCByTick and closes the database on every path. It runs
	 * on the background thread started in onCreate, so it must not touch views.
	 */
	public Boolean getCCDetails() {
		Boolean bRet;
		try{
			
			//Open DB
			datasource = new NFCDateSource(this);
			datasource.open();
			
			List<CreditCard> creditcards = new ArrayList<CreditCard>();
			creditcards = datasource.findAllCCByTick();
			
			if(creditcards.size() > 0) {
				// Each toString throws on a null column value, which sends control to the catch
				// and returns false without changing Recurring.
				rrCan = creditcards.get(0).getCanID().toString();
				PartialPAN = creditcards.get(0).getPartialPAN().toString();
				RecurrentID = creditcards.get(0).getRecurrentID().toString();
				PaymentType = creditcards.get(0).getPaymentType().toString();
				CCExpiryDate = creditcards.get(0).getCcExpiryDate().toString();
				Recurring = "Yes";
				datasource.close();
				bRet = true;
			} else {
				//No saved card
				Recurring = "No";
				datasource.close();
				bRet = false;
			}
			
		} catch (Exception ex) {
			if (datasource != null) {
				datasource.close();
			}
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Marks the saved card for rrCan and RecurrentID as not recurring; both fields must already be
	 * loaded. Any exception yields false.
	 */
	public Boolean writeResetRecurrent() {
		Boolean bRet;
		try {
			
			datasource = new NFCDateSource(TopupCardPaymentDetailsRCActivity.this);
			datasource.open();
			datasource.resetCCRecurrent(rrCan, RecurrentID, "No");
			datasource.close();

			bRet = true;
			
		} catch (Exception ex) {
			ex.printStackTrace();
			bRet = false;
		}
		return bRet;
		
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // Foreground dispatch is enabled in onResume and disabled here, so NFC intents are routed
	    // to this activity only while it is in the foreground.
	    if (nfcAdapter != null) {
	        nfcAdapter.disableForegroundDispatch(this);
	    }
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    // Rebuilds the options menu on every resume.
	    invalidateOptionsMenu();
	    if (nfcAdapter != null) {
	        nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilterArray, techListsArray);
	    }
	}
	
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilterArray;
	private String [][] techListsArray;
	
	/**
	 * Posts to the UI thread, so it can be called from background work. It assumes the toast view
	 * is a LinearLayout whose first child is the text view, then enlarges the padding and text.
	 */
	public void showToastLong(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
				TextView toastTV = (TextView)((LinearLayout)toast.getView()).getChildAt(0);
				toastTV.setPadding(20, 20, 20, 20);
				toastTV.setTextSize((float) 16);
				toast.show();
			}
		});
	}
	
	public void showToastShort(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
				LinearLayout toastLayout = (LinearLayout) toast.getView();
				TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setPadding(20, 20, 20, 20);
				toastTV.setTextSize((float) 16);
				toast.show();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topup_card_payment_details_rc);
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		checkIfPhoneIsSilent();
		
		//Force the overflow menu in the action bar
		try {
            // Uses reflection to clear sHasPermanentMenuKey, so the action bar shows the overflow
            // menu even on devices with a menu key. Any failure is ignored.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }
        catch (Exception ex) {
            // Ignore
        }
		
		Intent intentPass = getIntent();
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// SINGLE_TOP delivers tag intents to this existing instance instead of stacking a new one.
		pendingIntent = PendingIntent.getActivity (this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// Only tech-discovered events are caught, limited to the tech lists from NfcDispatchInfo.
		IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		intentFilterArray = new IntentFilter[] {tech};
		techListsArray = NfcDispatchInfo.techListsArray;
		
		CardVa = intentPass.getStringExtra("CardVa");
		cardName = intentPass.getStringExtra("cardName");
		Recurring = intentPass.getStringExtra("Recurring");
		TopupAmount = intentPass.getStringExtra("TopupAmount");
		
		RecurrentPaymentLink = intentPass.getStringExtra("RecurrentPaymentLink");
		InitialPaymentLinks = intentPass.getStringExtra("InitialPaymentLinks");
		userField1 = intentPass.getStringExtra("userField1");
		NRIC = intentPass.getStringExtra("NRIC");
		PurseBal = intentPass.getStringExtra("PurseBal");
		Can = intentPass.getStringExtra("Can");

		textView1 = (TextView)findViewById(R.id.textView1);
		textView1x = (TextView)findViewById(R.id.textView1x);
		
		CC_NumEdit = (TextView)findViewById(R.id.CC_NumEdit);
		CC_TypeEdit = (TextView)findViewById(R.id.CC_TypeEdit);
		CC_ExpireEdit = (TextView)findViewById(R.id.CC_ExpireEdit);
		
		//Sets the card name to top header
		textView1x.setText("Topping Up : " + cardName);
		
		//Go decrypt recurrent here
		
		try{
			// The database is read off the main thread. deCCC and reformatCC run in onPostExecute
			// because they update views. When no card is found, the result is false and the card
			// fields stay unfilled.
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					
					//Read saved CC details
					Boolean bRet;
					
					try{
						
						bRet = getCCDetails();
						
					} catch (Exception ex) {
						ex.printStackTrace();
						bRet = false;
					}
					
					return bRet;
				}
	
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					
					if(result) {
						try {
							//decrypt the recurrent ID
							
							if(deCCC()) {
								reformatCC();
							} else {

								// The intent is only returned as result data, not started; the
								// caller sees it only if it launched this activity for a result.
								Intent i = new Intent(TopupCardPaymentDetailsRCActivity.this, TopupCardDetailsActivity.class);
								i.putExtra("TopupAmount", TopupAmount);
								i.putExtra("NRIC", NRIC);
								i.putExtra("Recurring", "No");
								i.putExtra("reCurrent", "No");
								i.putExtra("Can", Can);
								i.putExtra("userField1", userField1);
								i.putExtra("InitialPaymentLinks", InitialPaymentLinks);
								setResult(RESULT_OK, i);
								showToastLong("Unable to retrive saved payment details.");
								finish();
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
	
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				
				@Override
				protected void onCancelled(Boolean result) {
					super.onCancelled(result);
				}
			}.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		changeCCBtn2 = (Button)findViewById(R.id.changeCCBtn2);
		
		buttonForward = (ImageButton)findViewById(R.id.buttonForward);
		buttonBack = (ImageButton)findViewById(R.id.buttonBack);

		// Leaves without setting a result.
		buttonBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();

			}
		});
		
		buttonForward.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(TopupCardPaymentDetailsRCActivity.this, TopupCardVerificationActivity.class);
				i.putExtra("TopupAmount", TopupAmount);
				i.putExtra("NRIC", NRIC);
				i.putExtra("Recurring", Recurring);
				i.putExtra("Can", Can);
				i.putExtra("userField1", userField1);
				// Strips the INIT marker so that only the appended token identifies the recurring
				// payment.
				RecurrentPaymentLink = RecurrentPaymentLink.replace("&recurrentid=INIT", "");
				i.putExtra("RecurrentPaymentLink", RecurrentPaymentLink);
				i.putExtra("isDevMode", true);
				i.putExtra("CCDetails", ccArray);
				
				startActivity(i);

			}
		});
		
		// Returns a result with clearRecurrent set to "Yes" and Recurring set to "No", then
		// finishes, so the caller collects new card details.
		changeCCBtn2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(TopupCardPaymentDetailsRCActivity.this, TopupCardDetailsActivity.class);
				i.putExtra("TopupAmount", TopupAmount);
				i.putExtra("NRIC", NRIC);
				i.putExtra("Recurring", "No");
				i.putExtra("reCurrent", "No");
				i.putExtra("Can", Can);
				i.putExtra("clearRecurrent", "Yes");
				i.putExtra("userField1", userField1);
				i.putExtra("InitialPaymentLinks", InitialPaymentLinks);
				setResult(RESULT_OK, i);
				finish();
			}
		});
    }
}
