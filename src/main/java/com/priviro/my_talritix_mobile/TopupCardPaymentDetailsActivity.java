/*
 * Shows the card that will pay a top-up, passes the card and top-up data to AutoPaymentActivity,
 * and handles the result when that screen returns. onCreate copies the Intent extras into fields
 * and fills three text views from one of three sources, chosen by Recurring and CardVa. The
 * payment button copies those fields into an Intent started for a result. onActivityResult reads
 * the returned extras; on success, a non-recurring payment marked reCurrent "Yes" runs a SOAP
 * transaction query in a background task, and on code 20000 it records the card in the local
 * database. Unless no result data came back, it then opens TapCardActivity and finishes.
 */
package com.priviro.my_talritix_mobile;

import android.app.Activity;
import com.priviro.my_talritix_mobile.models.SharedValue;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talritix.security.EZLEncryption;
import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.models.CreditCard;
import com.priviro.my_talritix_mobile.ws.FT02Q_InputCommon;
import com.priviro.my_talritix_mobile.ws.FT02Q_InputData;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class TopupCardPaymentDetailsActivity extends Activity{
	/**
	 * Replaced by a new NFCDateSource in each database method, which opens and closes it within
	 * the same call.
	 */
	NFCDateSource datasource;

	private static final String SOAP_ACTION = "http://tempuri.org/FT02Q_QueryTransaction";
	private static final String METHOD_NAME = "FT02Q_QueryTransaction";
	private static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Host given to HttpsTransportSE in callRecurrentWS, together with port 443 and the fIlex
	 * service path.
	 */
	private static final String URL = SharedValue.host("203.0.113.10");
	private static final String fIlex = "/WebServices/FTS/WSOFTS/WSOFTS.asmx";

	private String userField1 = null;
	private String RecurrentID = null;
	private String deRecurrentID = null;
	private String RecurrentPaymentLink = null;
	private String InitialPaymentLinks = null;
	private String PurseBal = null;
	private String Can = null;
	private String PartialPAN = null;
	private String PaymentType = null;
	private String CCExpiryDate= null;
	/**
	 * onCreate overwrites this with the Intent extra, and equals is called on it directly, so the
	 * caller must supply Recurring.
	 */
	private String Recurring = "No";
	private String reCurrent = "No";
	private String EMsg = null;
	private String NRIC = null;
	private String TopupAmount = null;
	private String CardVa = null;
	private String clearRecurrent = null;
	/**
	 * Set only by callRecurrentWS and read by the background task in onActivityResult; it stays
	 * null until a response is parsed.
	 */
	private String ResponseCode;
	private Button paymentBtn;
	private TextView ccNumEdit;
	private TextView ccTypeEdit;
	private TextView ccExpiryEdit;
	private String ccNumEditText;
	private String ccTypeEditText;
	private String ccExpiryEditText;
	private NfcAdapter mAdapter;
	private PendingIntent mPendingIntent;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;

    DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * currentDateTime is a 17-digit year-to-millisecond stamp computed once when the activity
	 * object is built, so every request sends that time, not the time of the call.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
	Date date = new Date();
	private String currentDateTime = dateFormat.format(date);
	/**
	 * By its use, ccArray holds card number, type code, expiry month, two-digit year and CVV2 at
	 * indexes 0 to 4, while ccArray2 holds three display strings shown as they are.
	 */
	private String[] ccArray;
	private String[] ccArray2;

	/**
	 * Parses "MMyyyy" and formats it as "MMM-yyyy", e.g. "112013" becomes "Nov-2013". The parser
	 * is lenient by default, so "132013" rolls over to "Jan-2014". Unparsable input prints the
	 * stack trace and returns an empty string.
	 */
	public String convertExpiryDate(String date) {
		DateFormat dffrom = new SimpleDateFormat("MMyyyy", Locale.ENGLISH);
        DateFormat dfto = new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH);
        String newExpiryDate = "";
		try {
			newExpiryDate = dfto.format(dffrom.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newExpiryDate;

	}

	/**
	 * "0" maps to Visa, "1" to Mastercard and "2" to Amex; any other code also maps to Mastercard,
	 * and a null code throws.
	 */
	public String convertCCType(String ccType){
		if (ccType.equals("1")) {
			return "Mastercard";
		} else if (ccType.equals("0")) {
			return "Visa";
		} else if (ccType.equals("2")) {
			return "Amex";
		} else {
			return "Mastercard";
		}
		
		
	}
	

	/**
	 * Paired with onResume so NFC foreground dispatch is active only while this screen is in
	 * front; enabling is only allowed while the activity is resumed.
	 */
	protected void onPause() {
	    super.onPause();
	    mAdapter.disableForegroundDispatch(this);
	}
	protected void onResume() {
		super.onResume();
		mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
	}
	/**
	 * Posts to the UI thread, so it can be called from a background thread; it assumes the default
	 * toast view is a LinearLayout whose first child is the TextView.
	 */
	public void showToastLong(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(
						getApplicationContext(), msg, Toast.LENGTH_LONG);
				LinearLayout toastLayout = (LinearLayout) toast.getView();
				TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setPadding(20, 20, 20, 20);
				toastTV.setTextSize(16);
				
				toast.show();
			}
		});
	}
	/**
	 * Same as showToastLong except for the short duration.
	 */
	public void showToastShort(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(
						getApplicationContext(), msg, Toast.LENGTH_SHORT);
				LinearLayout toastLayout = (LinearLayout) toast.getView();
				TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setPadding(20, 20, 20, 20);
				toastTV.setTextSize(16);
		
				
				toast.show();
			}
		});
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topup_card_payment_details);
		Intent in = getIntent();
		mAdapter = NfcAdapter.getDefaultAdapter(this);
        // Reopens this same activity with SINGLE_TOP, so a tag discovered while the screen is in
        // front goes to this instance through onNewIntent rather than starting a new one.
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        mFilters = new IntentFilter[] {
        		new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
        };
        mTechLists = NfcDispatchInfo.techListsArray;
        
		userField1 = in.getStringExtra("userField1");
		Recurring = in.getStringExtra("Recurring");
		TopupAmount = in.getStringExtra("TopupAmount");
		reCurrent = in.getStringExtra("reCurrent");
		
		// These keys are copied only when present, so missing ones keep their earlier values;
		// reCurrent may be read a second time here from the same extras.
		Bundle extras = in.getExtras();
		if(extras != null) {
			if (extras.containsKey("NRIC")) {
				NRIC = extras.getString("NRIC");
			}
			if (extras.containsKey("reCurrent")) {
				reCurrent = extras.getString("reCurrent");
			}
			if (extras.containsKey("PurseBal")) {
				PurseBal = extras.getString("PurseBal");
			}
			if (extras.containsKey("Can")) {
				Can = extras.getString("Can");
			}
		}
		CardVa = in.getStringExtra("CardVa");
		ccArray = in.getStringArrayExtra("CCDetails");
		ccArray2 = in.getStringArrayExtra("CCDetails2");
		
		// Only one link is kept: RecurrentPaymentLink for "Yes" and InitialPaymentLinks for "No".
		// Any other value leaves both null.
		if (Recurring.equals("Yes")) {
			RecurrentPaymentLink = in.getStringExtra("RecurrentPaymentLink");
		} else if(Recurring.equals("No")) {
			InitialPaymentLinks = in.getStringExtra("InitialPaymentLinks");
		}
		
		ccNumEdit = (TextView) findViewById(R.id.ccNumEdit);
		ccTypeEdit = (TextView) findViewById(R.id.ccTypeEdit);
		ccExpiryEdit = (TextView) findViewById(R.id.ccExpiryEdit);
		// The layout text is kept as a label prefix, so each view shows its label followed by the
		// value.
		ccNumEditText = ccNumEdit.getText().toString();
		ccTypeEditText = ccTypeEdit.getText().toString();
		ccExpiryEditText = ccExpiryEdit.getText().toString();

		if (Recurring.equals("No")){
			if (CardVa!=null){
				if (CardVa.equals("Valid CC")) {
					// substring(12) of a 16-digit number keeps its last four digits, e.g.
					// "1234567890123456" gives "3456".
					ccNumEdit.setText(ccNumEditText+"****-****-****-"+ "5111111111111111".substring(12));
					ccTypeEdit.setText(ccTypeEditText+convertCCType(String.valueOf(1)));
					ccExpiryEdit.setText(ccExpiryEditText+convertExpiryDate("112013"));
				} else {
					ccNumEdit.setText(ccNumEditText+"****-****-****-"+ "1234567890123456".substring(12));
					ccTypeEdit.setText(ccTypeEditText+convertCCType(String.valueOf(1)));
					ccExpiryEdit.setText(ccExpiryEditText+convertExpiryDate("102013"));
				}
			} else {
				// The card number must have at least four characters. The expiry is built as month
				// + "20" + year, e.g. "11" and "13" give "112013", which is shown as "Nov-2013".
				ccNumEdit.setText(ccNumEditText+"****-****-****-"+ ccArray[0].toString().substring(ccArray[0].toString().length() - 4));
				ccTypeEdit.setText(ccTypeEditText+convertCCType(ccArray[1].toString()));
				ccExpiryEdit.setText(ccExpiryEditText+convertExpiryDate(ccArray[2].toString()+ "20"+ ccArray[3].toString()));
			}
		} else {
			// The recurring path shows ccArray2 values in place of the labels, without the prefix.
			ccNumEdit.setText(ccArray2[0].toString());
			ccTypeEdit.setText(ccArray2[1].toString());
			ccExpiryEdit.setText(ccArray2[2].toString());
			
		}
		
		paymentBtn = (Button) findViewById(R.id.paymentBtn);
		paymentBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent payment = new Intent(TopupCardPaymentDetailsActivity.this, AutoPaymentActivity.class);
				payment.putExtra("TopupAmount", TopupAmount);
				payment.putExtra("NRIC", NRIC);
				payment.putExtra("Can", Can);
				payment.putExtra("isDevMode", true);
				// A recurring payment sends only its link; card number, CVV2 and expiry are sent
				// only for non-recurring payments.
				if (Recurring.equals("Yes")) {
					payment.putExtra("RecurrentPaymentLink", RecurrentPaymentLink);
				} else {
					if (CardVa!=null){
						if (CardVa.equals("Valid CC")) {
							payment.putExtra("CN", "5111111111111111");
							payment.putExtra("CVV2", "123");
							payment.putExtra("ExpMonth", "11");
							payment.putExtra("ExpYear", "13");
							payment.putExtra("PayType", String.valueOf(1));
						} else {
							payment.putExtra("CN", "1234567890123456");
							payment.putExtra("CVV2", "999");
							payment.putExtra("ExpMonth", "10");
							payment.putExtra("ExpYear", "13");
							payment.putExtra("PayType", String.valueOf(1));
						}
					} else {
						payment.putExtra("CN", ccArray[0].toString());
						payment.putExtra("CVV2", ccArray[4].toString());
						payment.putExtra("ExpMonth", ccArray[2].toString());
						payment.putExtra("ExpYear", ccArray[3].toString());
						payment.putExtra("PayType", ccArray[1].toString());
					}
					// AutoPaymentActivity reads the card as numCC, cvv and expiryCC (yyMM).
					payment.putExtra("numCC", payment.getStringExtra("CN"));
					payment.putExtra("cvv", payment.getStringExtra("CVV2"));
					// Year first, then month, e.g. ExpYear "13" and ExpMonth "11" give "1311".
					payment.putExtra("expiryCC", payment.getStringExtra("ExpYear") + payment.getStringExtra("ExpMonth"));
					payment.putExtra("InitialPaymentLinks", InitialPaymentLinks);
				}
				payment.putExtra("userField1", userField1);
				payment.putExtra("reCurrent", reCurrent);
				payment.putExtra("Recurring", Recurring);
				// onActivityResult does not check the request code 1; it handles any result that
				// carries data.
				startActivityForResult(payment, 1);
			}
		});
		
	}

	// Decrypts the recurrent ID token and parses the card expiry out of it.
	public void deCCC () {
	// Output buffers that EZL_TOKEN_decrypt fills; only fOrigTransRef is read afterwards.
	StringBuilder fOrigTransRef = new StringBuilder();
	StringBuilder fAckTs = new StringBuilder();

	try {
		EZLEncryption tempEnc = new EZLEncryption();
		// Needs PartialPAN and RecurrentID, which only a successful callRecurrentWS sets.
		tempEnc.Crypto(PartialPAN, Can);
		int tempRv = tempEnc.EZL_TOKEN_decrypt(Can, RecurrentID, PartialPAN, fOrigTransRef, fAckTs);

		// A return value of zero or less counts as success. Otherwise deRecurrentID keeps its
		// previous value.
		if (tempRv <= 0) {
			deRecurrentID = fOrigTransRef.toString();
		}

		// Takes the text between the first and last hyphens. Of an eight-character middle part,
		// the first two characters go to tempAmount and the last six are parsed as MMyyyy. A value
		// without hyphens makes substring throw, and the outer catch prints it.
		String tempRecurrentID = deRecurrentID.substring(deRecurrentID.indexOf("-")+1, deRecurrentID.lastIndexOf("-"));
		String tempAmount = tempRecurrentID.substring(0, 2);
		String tempCardexp = tempRecurrentID.substring(2, tempRecurrentID.length());

		DateFormat dffrom = new SimpleDateFormat("MMyyyy", Locale.ENGLISH);
        DateFormat dfto = new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH);
        String newExpiryDate = "";
		try {
			newExpiryDate = dfto.format(dffrom.parse(tempCardexp));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	} catch (Exception e) {
		e.printStackTrace();
	}
	}
	
	/**
	 * Sends the FT02Q_QueryTransaction request synchronously and stores the reply in fields, so it
	 * must run off the main thread; the background task in onActivityResult calls it.
	 */
	public void callRecurrentWS() {
		
		SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
		
		
		try {
			FT02Q_InputCommon commonInfo = new FT02Q_InputCommon();
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

			String deviceid = tm.getDeviceId();
			String sourceId;
			
			// If the IMEI is null, ANDROID_ID is used; if that is null too, the value "Error" is
			// sent.
			if (deviceid != null) {
				// device uses imei for device id
				sourceId = tm.getDeviceId();
			} else {
				// device uses Android_ID for device Id
				sourceId = Settings.Secure
						.getString(
								getApplicationContext()
										.getContentResolver(),
								Settings.Secure.ANDROID_ID);
			}
			
		    // set device ID to "Error" if null
		    if (sourceId == null) {
		        sourceId = "Error";
		    }

			// Fixed header values that are sent unchanged on every query.
			commonInfo.version = "1.0.0";
			commonInfo.securityLevel = "1";
			commonInfo.sourceType = "1011";
			commonInfo.sourceId = sourceId;
			commonInfo.destinationType = "6001";
			commonInfo.destinationId = "NA";
			commonInfo.dateTime = currentDateTime;
			commonInfo.encryptionAlgorithm = "NA";
			commonInfo.keyName = "NA";
			commonInfo.signature = "NA";

			FT02Q_InputData inputInfo = new FT02Q_InputData();
			inputInfo.cAN = Can;
			inputInfo.transType = "003";
			inputInfo.status = "0";
			// userField1 is the value AutoPaymentActivity returned, so the query looks up the
			// payment that just finished.
			inputInfo.transactionReferenceNumber = userField1;
			inputInfo.rFU1 = "NA";
			inputInfo.rFU2 = "NA";

			// The body nests as method element, then Request_FT02QQueryTransaction, then the
			// InputCommon and InputData properties.
			SoapObject Request_FT02QQueryTransaction = new SoapObject(
					NAMESPACE, "Request_FT02QQueryTransaction");

			PropertyInfo commonKey = new PropertyInfo();
			commonKey.setName("InputCommon");
			commonKey.setValue(commonInfo);
			commonKey.setType(commonInfo.getClass());

			PropertyInfo inputKey = new PropertyInfo();
			inputKey.setName("InputData");
			inputKey.setValue(inputInfo);
			inputKey.setType(inputInfo.getClass());

			Request_FT02QQueryTransaction.addProperty(commonKey);
			Request_FT02QQueryTransaction.addProperty(inputKey);
			Request.addSoapObject(Request_FT02QQueryTransaction);

			SoapSerializationEnvelope FT02Q_QueryTransactionEnvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet true makes ksoap2 encode the request in the form ASMX services expect; the
			// two mappings let it serialize both input classes under the tempuri namespace.
			FT02Q_QueryTransactionEnvelope.dotNet = true;
			FT02Q_QueryTransactionEnvelope.setOutputSoapObject(Request);
			FT02Q_QueryTransactionEnvelope.addMapping(
					"http://tempuri.org/", "FT02Q_InputCommon",
					new FT02Q_InputCommon().getClass());
			FT02Q_QueryTransactionEnvelope.addMapping("http://tempuri.org/",
					"FT02Q_InputData", new FT02Q_InputData().getClass());

			// The final argument is the timeout in milliseconds, 18 seconds here.
			HttpsTransportSE androidHttpTransport = new HttpsTransportSE(URL, 443, fIlex,
		               18000);
			androidHttpTransport.debug = true;

			try {
				androidHttpTransport
						.call(SOAP_ACTION,
								FT02Q_QueryTransactionEnvelope);
				// The first body property is cast to SoapObject; its OutputData and OutputCommon
				// children hold the result and the status.
				SoapObject response = (SoapObject) FT02Q_QueryTransactionEnvelope
						.getResponse();
				SoapObject Responsedata = (SoapObject) FT02Q_QueryTransactionEnvelope.bodyIn;

				SoapObject sObjectOutputData = (SoapObject) response
						.getProperty("OutputData");
				SoapObject sObjectOutputCommon = (SoapObject) response
						.getProperty("OutputCommon");
				
				
				ResponseCode = sObjectOutputCommon
						.getPropertyAsString("ResponseCode");

				// Card fields are copied only on 20000. Any other code leaves them as they were,
				// and a failed call leaves ResponseCode unchanged.
				if (ResponseCode.equals("20000")) {
					
					PartialPAN = sObjectOutputData.getPropertyAsString("PartialPAN");
					RecurrentID = sObjectOutputData.getPropertyAsString("RecurrentID");
					PaymentType = sObjectOutputData.getPropertyAsString("PaymentType");
					PaymentType = sObjectOutputData.getPropertyAsString("PaymentType");
					CCExpiryDate = sObjectOutputData.getPropertyAsString("CCExpiryDate");

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		
	}

	/**
	 * Needs every card field from a successful query, since toString is called on each of them. If
	 * no row holds this RecurrentID, one is inserted with LastTick "Yes"; otherwise
	 * setCCLastTickToNo is called. updateRecurrent runs next, so this RecurrentID's row ends with
	 * "Yes".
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
		} else if (reCCount > 0){
			datasource.setCCLastTickToNo();
		}
		datasource.close();
	}
	
	/**
	 * Opens the database, marks the row with this RecurrentID as LastTick "Yes", and closes it
	 * again.
	 */
	public void updateRecurrent() {
		datasource = new NFCDateSource(this);
		datasource.open();
		datasource.updateCCLastTick("Yes", RecurrentID);
		datasource.close();
	}
	
	public void writeAlLTickToNo() {
		datasource = new NFCDateSource(this);
		datasource.open();
		datasource.setCCLastTickToNo();
		datasource.close();
	}
	
	protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data nothing is read, and this screen stays open instead of returning to
        // TapCardActivity.
        if (data == null) {
        	return;
        }
        @SuppressWarnings("deprecation")
		int code = data.getExtras().getInt("Code", 3);
        // These overwrite the fields with returned values, which may be null.
        userField1 = data.getStringExtra("userField1");
        Can = data.getStringExtra("Can");
        EMsg = data.getStringExtra("EMsg");
		reCurrent = data.getStringExtra("reCurrent");
		Recurring = data.getStringExtra("Recurring");
		clearRecurrent = data.getStringExtra("clearRecurrent");
         
        if (code == 1) {
        	
        	// execute returns at once, so the navigation below runs while the query is still
        	// pending; the toasts use the application context.
        	new AsyncTask<Void, Void, Void>() {
        		@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
			
        		@Override
        		protected Void doInBackground(Void... params) {
        			if (Recurring.equals("No")) {
            			if (reCurrent!=null){
                			if (reCurrent.equals("Yes")) {
                				callRecurrentWS();
                				// With the constant first, this check does not throw when
                				// ResponseCode is still null after a failed call.
                				if ("20000".equals(ResponseCode)) {
                				writeRecurrent();
            					updateRecurrent();
                				}
                			}
            			}
            		}

        			return null;
        		}

        		@Override
        		protected void onCancelled(Void result) {
        			super.onCancelled(result);
        		}
        		
        		@Override
        		protected void onPostExecute(Void result) {
        			super.onPostExecute(result);
        			
        			// All three branches show the same centered message, so the user sees it
        			// whatever ResponseCode holds.
        			if (ResponseCode!=null){
        				if (ResponseCode.equals("20000")) {
	        				Toast toast = Toast.makeText(
	        						getApplicationContext(),
	        						"\nPayment successful.\nPlease update the card.\n", Toast.LENGTH_SHORT);
	        				toast.setGravity(Gravity.CENTER, 0, 0);
	        				toast.show();
        				} else {
        					Toast toast = Toast.makeText(getApplicationContext(),
	                                "\nPayment successful.\nPlease update the card.\n", Toast.LENGTH_SHORT);
	                        toast.setGravity(Gravity.CENTER, 0, 0);
	                        toast.show();
        				}
                    } else {
                    	Toast toast = Toast.makeText(
                    		getApplicationContext(),
                    		"\nPayment successful.\nPlease update the card.\n", Toast.LENGTH_SHORT);
    					toast.setGravity(Gravity.CENTER, 0, 0);
    					toast.show();
                    } 
        		}
        		
        	}.execute();
            
           
        } else {
            // If the result carries no EMsg, string concatenation shows the text "null".
            Toast toast = Toast.makeText(getApplicationContext(),
                    "\n" +EMsg + "\n", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        Intent in = new Intent(this, TapCardActivity.class);
        // If TapCardActivity is already in the task, CLEAR_TOP removes the activities above it and
        // brings it to the front; finish then removes this screen.
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	     startActivity(in);
	     finish();
    }

}
