/*
 * Registers a tapped stored-value card under a name the user picks, using card details passed in
 * as intent extras. The save button selects the server endpoints, checks the last four digits and
 * the name, then starts CallApiToken. Its onPostExecute stores the returned token, reads the
 * account email and phone through NFCDateSource, and only then starts CallApiUpdateCanID, which
 * posts the card number with those values. On an "ok" reply the inputs are checked again,
 * duplicates are rejected, sendToDB inserts the card and CardDetailsActivity opens. NFC foreground
 * dispatch is on only while the screen is resumed.
 */
package com.priviro.my_talritix_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.models.Card;
import com.priviro.my_talritix_mobile.models.SharedValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCardActivity extends Activity {

	/**
	 * NFC dispatch setup built once in onCreate and handed to enableForegroundDispatch on every
	 * onResume.
	 */
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilterArray;
	private String[][] techListsArray;
	TextView add_name_edit;
	/**
	 * four_digitTxt and CardName are filled from the input fields on save; CardName is normalized
	 * before use.
	 */
	private String four_digitTxt, CardName;
	private Button cancel, save_card;
	/**
	 * Most of these come from the launching intent and are forwarded unchanged to
	 * CardDetailsActivity on success. phone and email are filled from the local account in
	 * CallApiToken.onPostExecute.
	 */
	private String phone, Can, ExpiryDate, PurseBal, TransD, ezReload,
			cardStatus, fromTap, email, NRIC, outStandingAmount;
	/**
	 * Reassigned with a new NFCDateSource in several methods; each method opens and closes its own
	 * instance.
	 */
	NFCDateSource datasource;
	private TextView four_digit;
	private String LOGTAG = "[<Add Card Activity>]";
	/**
	 * token is written by CallApiToken and read by CallApiUpdateCanID. The URL and error fields
	 * are reset on every save click; errortimeout and errorrefuse are matched against exception
	 * messages returned by the background tasks.
	 */
	private String token, apiurl, errortimeout, errorrefuse, apiurltoken, topUpMsg;
	private boolean enableTopUp;
	/**
	 * Shared by showToastLong and showToastShort so a new message is not shown on top of one still
	 * on screen.
	 */
	private Toast toast = null;
	

	@Override
	protected void onPause() {
		super.onPause();
		// getDefaultAdapter returns null on devices without NFC, so both lifecycle hooks are
		// guarded.
		if (nfcAdapter != null) {
			// Foreground dispatch must be switched off before the activity leaves the foreground;
			// onResume switches it back on.
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					intentFilterArray, techListsArray);
		}
	}

	public void showToastLong(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				// While the previous shared toast is still visible the new message is dropped, not
				// queued.
				if (toast == null || toast.getView().getWindowVisibility() != View.VISIBLE) {
					toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
					// Relies on the default toast view being a LinearLayout whose first child is
					// the message TextView.
					LinearLayout toastLayout = (LinearLayout) toast.getView();
					TextView toastTV = (TextView) toastLayout.getChildAt(0);
					toastTV.setPadding(20, 20, 20, 20);
					toastTV.setTextSize(16);
					
					toast.show();
				}
				
			}
		});
	}
	
	public void showToastShort(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (toast == null || toast.getView().getWindowVisibility() != View.VISIBLE) {
					toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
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
	 * Unlike the first pair, always builds a fresh local toast, centered and lifted 200 px, so
	 * messages can overlap.
	 */
	public void showToastLong2(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, -200);
				LinearLayout toastLayout = (LinearLayout) toast.getView();
				TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setPadding(20, 20, 20, 20);
				toastTV.setTextSize(16);
				toast.show();
			}
		});
	}
	
	public void showToastShort2(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, -200);
				LinearLayout toastLayout = (LinearLayout) toast.getView();
				TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setPadding(20, 20, 20, 20);
				toastTV.setTextSize(16);
				toast.show();
			}
		});
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The English locale is applied before setContentView so the inflated layout uses English
		// resources.
		String languageToLoad = "en";

		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(
				config,
				getBaseContext().getResources().getDisplayMetrics());
		 
		setContentView(R.layout.add_card);
		setFinishOnTouchOutside(false);
		
		Intent intentPass = getIntent();
		Can = intentPass.getStringExtra("Can");
		enableTopUp = intentPass.getExtras().getBoolean("enableTopUp");
		NRIC = intentPass.getStringExtra("NRIC");
		ExpiryDate = intentPass.getStringExtra("ExpiryDate");
		PurseBal = intentPass.getStringExtra("PurseBal");
		TransD = intentPass.getStringExtra("TransD");
		ezReload = intentPass.getStringExtra("ezReload");
		cardStatus = intentPass.getStringExtra("cardStatus");
		fromTap = intentPass.getStringExtra("fromTap");
		outStandingAmount = intentPass.getStringExtra("outStandingAmount");
		topUpMsg = intentPass.getStringExtra("topUpMsg");

		add_name_edit = (TextView) findViewById(R.id.add_name_edit);
		// Initial value only; the save handler reads the field again.
		CardName = add_name_edit.getText().toString();
		four_digit = (TextView) findViewById(R.id.four_digit);

		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// Tag intents reopen this activity class; FLAG_ACTIVITY_SINGLE_TOP reuses the running
		// instance instead of stacking a new one.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// Only tech-discovered intents are caught, with the tech lists taken from NfcDispatchInfo.
		IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		intentFilterArray = new IntentFilter[] { tech, };
		techListsArray = NfcDispatchInfo.techListsArray;

		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel returns to TapCardActivity, clearing activities above it and passing
				// NRIC, enableTopUp and showWelcome "No".
				Intent intent = new Intent(AddCardActivity.this,
						TapCardActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("NRIC", NRIC);
				intent.putExtra("enableTopUp", enableTopUp);
				intent.putExtra("showWelcome", "No");;
				AddCardActivity.this.startActivity(intent);
				AddCardActivity.this.finish();
			}
		});

		save_card = (Button) findViewById(R.id.save_card);
		save_card.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An environment of "PAT" selects the first server, anything else including null
				// the second. The error strings are built through SharedValue.host in the same way
				// as the URLs, so they can be compared with the exception messages.
				if (SharedValue.getEnviroment() != null
						&& SharedValue.getEnviroment().equals("PAT")) {
					apiurl = SharedValue.host("http://203.0.113.10:1337/api/customer/updatecanid");
					apiurltoken = SharedValue.host("http://203.0.113.10:1337/api/customer/token");
					errortimeout = SharedValue.host("Connect to http://203.0.113.10:1337  timed out");
					errorrefuse = SharedValue.host("Connection to http://203.0.113.10:1337 refused");
				} else {
					apiurl = SharedValue.host("http://203.0.113.20:1339/api/customer/updatecanid");
					apiurltoken = SharedValue.host("http://203.0.113.20:1339/api/customer/token");
					errortimeout = SharedValue.host("Connect to http://203.0.113.20:1339  timed out");
					errorrefuse = SharedValue.host("Connection to http://203.0.113.20:1339 refused");
				}
				
				// Runs of whitespace collapse to one space, so "My   card" becomes "My card" and
				// an all-space name becomes " ", which validateName rejects.
				CardName = add_name_edit.getText().toString().replaceAll("\\s+", " ");
				// A failed check has already shown its toast; no request is sent.
				if (!validateCANID(four_digit.getText().toString()) || !validateName(CardName)) {
					return;
				}
				// First step of the chain: token request, then card update, then local save.
				new CallApiToken().execute();
				
			}
		});
	}

	/**
	 * Wraps the text in blank lines and centers the toast.
	 */
	public void showToast(String msg) {
		Toast toast = Toast.makeText(getApplicationContext(), "\n" + msg
				+ "\n", 2800);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Precondition: Can holds at least four characters. Valid only when the entry equals Can's
	 * last four characters. For Can "1234567890123456", "3456" passes and "3457" fails. Entries
	 * longer than four characters never match and get the "invalid" toast.
	 */
	private boolean validateCANID(String aValue) {
		boolean isValid = false;

		if (aValue.length() < 4){  
			  showToastShort2("EZL number (Last 4 digits) required.");
		} else if (!this.Can.substring(this.Can.length()-4, this.Can.length()).equals(aValue)) {
			showToastShort2("EZL number (Last 4 digits) invalid.");
			Log.i(LOGTAG, "invalid number: "+this.Can.substring(this.Can.length()-4, this.Can.length()) );
		} else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Sees names after whitespace collapsing, so only "" and " " are rejected; " Bob" passes with
	 * its leading space.
	 */
	private boolean validateName(String aValue) {

		boolean isValid = false;

		if (aValue.length() == 0) {
			showToastShort2("Card name is required.");
		} else if (aValue.equals(" ")) {
			showToastShort2("Card name is invalid.");
		} else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Returns true only after the card was inserted. A card number already stored, or any
	 * exception, shows a toast, closes the source and returns false. Callers navigate away only on
	 * true.
	 */
	protected boolean sendToDB(String nric, String canid, String aname,
			String cardBal, String cardExpiry, String cardStatus,
			String ezReload, String TransD) {

		boolean value = false;

		try {

			datasource = new NFCDateSource(AddCardActivity.this);
			datasource.open();
			int cancount = datasource.getCardsByCANIDCcount(canid);

			if (cancount == 0) {
				String pattern = "yyyy-MM-dd KK:mm:ss a";
				SimpleDateFormat format = new SimpleDateFormat(pattern,
						Locale.ENGLISH);
				format.format(new Date());

				// lastUpdate holds day, short month, year and 12-hour time with an AM/PM marker.
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"dd MMM yyyy, hh:mma", Locale.ENGLISH);
				String lastUpdate = dateFormat.format(cal.getTime());
				Card card = new Card();
				card.setNric(nric);
				card.setCanid(canid);
				card.setName(aname);
				card.setCardBal(cardBal);
				card.setCardStatus(cardStatus);
				card.setEzReload(ezReload);
				card.setLastUpdate(lastUpdate);
				card.setCardExpiry(cardExpiry);
				card.setTrans(TransD);
				datasource.create(card);

				datasource.close();

				value = true;
			} else {
				showToastLong("Card already exists.");
				datasource.close();

				value = false;
			}

		} catch (Exception e) {
			showToastLong2("Card not saved. Please try again later.");
			// The connection is closed only if a source object exists.
			if (datasource != null) {
				datasource.close();
			}

			value = false;
		}

		return value;
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	
	/**
	 * Concatenates lines without their line breaks, which keeps a JSON body intact. An IOException
	 * ends reading and returns whatever was read before it.
	 */
	private StringBuilder inputStreamToString(InputStream is) {
		String rLine = "";
	    StringBuilder answer = new StringBuilder();
	    InputStreamReader isr = new InputStreamReader(is);
	    BufferedReader rd = new BufferedReader(isr);
	    try {
	    while ((rLine = rd.readLine()) != null) {
	        answer.append(rLine);
	    }
	    }
	    catch (IOException e) {
	    e.printStackTrace();
	    }
	    return answer;
	}
	
	private class CallApiToken extends AsyncTask<Void, Void, String> {
        /**
         * Reads 4096-byte chunks until read returns -1 or 0, decoding each chunk on its own with
         * the default charset.
         */
        protected String getASCIIContentFromEntity(HttpEntity entity) throws
                IllegalStateException, IOException {
            InputStream in = entity.getContent();
            StringBuffer out = new StringBuffer();
            int n = 1;

            while (n > 0) {
                byte[] b = new byte[4096];
                n = in.read(b);
                if (n > 0) out.append(new String(b, 0, n));
            }
            return out.toString();
        }

        @Override
        protected String doInBackground(Void... params) {
        	
            // A new client per call, with 5000 ms connect and read timeouts; a timeout surfaces as
            // the exception message checked in onPostExecute.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(apiurltoken);
            HttpParams params1 = httpclient.getParams();
            HttpConnectionParams.setConnectionTimeout(params1, 5000);
            HttpConnectionParams.setSoTimeout(params1, 5000);
            
            String s = "";
			
			try {
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				InputStream inputstream = entity.getContent();
				StringBuilder total = inputStreamToString(inputstream);
				s = total.toString();
			} catch (Exception e) {
				
				// The exception's message replaces the body, so onPostExecute can tell a
				// connection failure from a server reply.
				s = e.getLocalizedMessage();
			} finally {
				// Releases the connection whether or not the request succeeded.
				httpclient.getConnectionManager().shutdown();
			}
			
            return s;
			
        }


        @Override
        protected void onPostExecute(String results) {
        	// Only exact matches of the two expected messages show the network dialog. Other
        	// failures reach the JSON parse, yield an empty object with no resp_code, and end with
        	// the "Card not saved" toast.
        	if (results.equals(errortimeout) || results.equals(errorrefuse)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(AddCardActivity.this);
				builder.setMessage("Unable to connect to sever, Please check network connection.");
				builder.setCancelable(true);

				builder.setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});

				AlertDialog alert12 = builder.create();
				alert12.show();
				
			} else {
            
            String data = "";
            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(results);
            } catch (JSONException e) {
                e.printStackTrace();
                // With an empty object the resp_code lookup fails and data stays "", which selects
                // the failure branch.
                jsonObject = new JSONObject();
            }

            try {
                data = jsonObject.getString("resp_code");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Expected reply: resp_code "ok" plus resp_msg, a string that is itself JSON text
            // holding "token", so it is parsed a second time.
            if (data.equals("ok")) {
                try {
                    data = jsonObject.getString("resp_msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // If resp_msg is not valid JSON, jsonObject still holds the outer reply and
                    // the token lookup below reads from that.
                    jsonObject = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    token = jsonObject.getString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToastLong2("Card not saved. Please try again later.");
                    return;
                }
                
				// The token is saved against the account email, and email (upper-cased) and phone
				// (prefixed with "65") are copied into fields. This must finish before
				// CallApiUpdateCanID starts, because its doInBackground reads those fields.
				datasource = new NFCDateSource(AddCardActivity.this);
				datasource.open();
				datasource.updateToken(token, datasource.getAccountEmail());
				email = datasource.getAccountEmail().toUpperCase();
				phone = "65" + datasource.getAccountPhone();
				datasource.close();
                // Started from onPostExecute on the UI thread, so the second request runs only
                // after the token step succeeded.
                new CallApiUpdateCanID().execute();
            } else {
                showToastLong2("Card not saved. Please try again later.");
            }
			}
        }
    }
	
	private class CallApiUpdateCanID extends AsyncTask<Void, Void, String> {
        protected String getASCIIContentFromEntity(HttpEntity entity) throws
                IllegalStateException, IOException {
            InputStream in = entity.getContent();
            StringBuffer out = new StringBuffer();
            int n = 1;

            while (n > 0) {
                byte[] b = new byte[4096];
                n = in.read(b);
                if (n > 0) out.append(new String(b, 0, n));
            }
            return out.toString();
        }

        @Override
        protected String doInBackground(Void... params) {
        	
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(apiurl);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String jsonResult = "";
			
			// Sent as URL-encoded form fields canid, phone, email and token.
			nameValuePairs.add(new BasicNameValuePair("canid", Can));
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("token", token));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				InputStream inputstream = entity.getContent();
				StringBuilder total = inputStreamToString(inputstream);
				jsonResult = total.toString();
			} catch (ClientProtocolException e) {
				// Only these two exception types are turned into the result string here.
				jsonResult = e.getLocalizedMessage();
			} catch (IOException e) {
				jsonResult = e.getLocalizedMessage();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
            return jsonResult;
			
        }


        @Override
        protected void onPostExecute(String results) {
        	Log.d("Results CanID Api", results);
        	if (results.equals(errortimeout) || results.equals(errorrefuse)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(AddCardActivity.this);
				builder.setMessage("Unable to connect to sever, Please check network connection.");
				builder.setCancelable(true);

				builder.setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});

				AlertDialog alert12 = builder.create();
				alert12.show();
				
			} else {
            
            String data = "";
            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(results);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = new JSONObject();
            }

            try {
                data = jsonObject.getString("resp_code");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Same reply shape as the token call; an "ok" code means the server accepted the card
            // number.
            if (data.equals("ok")) {
                try {
                    data = jsonObject.getString("resp_msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The fields could change while the two requests ran, so the current text is read,
                // normalized, written back and validated again.
                CardName = add_name_edit.getText().toString();

				four_digitTxt = four_digit.getText().toString();
				
				CardName = CardName.toString().replaceAll("\\s+", " ");

				add_name_edit.setText(CardName);

				if (validateCANID(four_digitTxt) && validateName(CardName)) {
					datasource = new NFCDateSource(AddCardActivity.this);
					datasource.open();
					// A stored card with the same name blocks the save; a count of zero or less
					// proceeds.
					int cardcount = datasource
							.getCardsByCardNameCount(CardName);
					datasource.close();
					// card name duplicate
					if (cardcount <= 0) {
						// sendToDB also rejects a card number already stored. When it returns
						// false it has already shown a toast, and the screen stays open.
						if (sendToDB(NRIC, Can, CardName, PurseBal,
								ExpiryDate, cardStatus, ezReload, TransD)) {

							Intent intent = new Intent(AddCardActivity.this,
									CardDetailsActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("NRIC", NRIC);
							intent.putExtra("Can", Can);
							intent.putExtra("ExpiryDate", ExpiryDate);
							intent.putExtra("PurseBal", PurseBal);
							intent.putExtra("TransD", TransD);
							intent.putExtra("ezReload", ezReload);
							intent.putExtra("cardStatus", cardStatus);
							intent.putExtra("outStandingAmount",
									outStandingAmount);
							intent.putExtra("CardName", CardName);
							intent.putExtra("fromTap", fromTap);
							intent.putExtra("enableTopUp", enableTopUp);
							intent.putExtra("showWelcome", "No");

							AddCardActivity.this.startActivity(intent);
							
							// topUpMsg is appended on a new line only when longer than 10
							// characters; a message of 10 or fewer is not shown.
							if(topUpMsg != null && topUpMsg.length() > 10)
								showToastShort(CardName + " card added."+"\n"+topUpMsg);
							else
								showToastShort(CardName + " card added.");
							
							// Finishing after starting the next screen keeps Back from returning
							// to this form.
							AddCardActivity.this.finish();
							
						}
					} else {

						// A local centered magenta toast, separate from the shared toast field.
						Toast toast = Toast.makeText(getApplicationContext(),
								"[" + CardName + "] already exists.",
								Toast.LENGTH_SHORT);

						toast.setGravity(Gravity.CENTER, 0, 0);
						LinearLayout toastLayout = (LinearLayout) toast
								.getView();
						TextView toastTV = (TextView) toastLayout
								.getChildAt(0);
						toastTV.setPadding(20, 20, 20, 20);
						toastTV.setTextSize(16);
						toastTV.setTextColor(Color.MAGENTA);

						toast.show();

					}
				}
            } else {
                // Any code other than "ok" ends here. The dialog text is fixed. Ok dismisses it
                // and opens HomeActivity; cancelling with Back only dismisses, leaving this screen
                // open.
                try {
                    data = jsonObject.getString("resp_msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                AlertDialog.Builder builder = new AlertDialog.Builder(AddCardActivity.this);
				builder.setMessage("Network unstable, please try again later.");
				builder.setCancelable(true);

				builder.setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
								Intent intentPass = new Intent(AddCardActivity.this,
										HomeActivity.class);
								AddCardActivity.this.startActivity(intentPass);
							}
						});

				AlertDialog alert12 = builder.create();
				alert12.show();
				
            }
			}
        }
    }

}
