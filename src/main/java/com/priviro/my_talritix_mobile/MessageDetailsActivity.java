/*
 * Fetches one message's details from the server and passes them to MessageDetailsViewActivity; it
 * never sets a layout of its own. onCreate reads the message id and source from the launching
 * Intent and loads the stored token from NFCDateSource. It then picks the endpoint and two
 * connection-error strings by SharedValue's environment and starts CallApiMessageDetails. That
 * task posts token, id and source in the background. Back on the UI thread it either shows a
 * network-error dialog, or parses the nested JSON reply, starts the view activity and finishes
 * this one.
 */
package com.priviro.my_talritix_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.models.SharedValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailsActivity extends Activity {

	JSONObject jsonobject = null;
	private String message;
	private MenuItem soundMenu;
	private AudioManager mAudioManager;
	/**
	 * Set from the ringer mode by checkIfPhoneIsSilent and flipped together with the ringer and
	 * icon by toggleSound.
	 */
	private boolean mPhoneIsSilent;
	/**
	 * Filled from the parsed reply in onPostExecute and copied into the extras sent to
	 * MessageDetailsViewActivity.
	 */
	String messageid = null;
	String messagetitle = null;
	String messagedate = null;
	String campaignid = null;
	String messagedetail = null;

	private String token;
	private String apiurl;
	/**
	 * Taken from the launching Intent; both are posted to the server, and sources is also
	 * forwarded to the next screen.
	 */
	private String messageID;
	private String sources;

	private String agree;
	/**
	 * The exact exception messages the request task returns on a timeout or refused connection;
	 * onPostExecute compares its result against them to choose the error dialog.
	 */
	private String errortimeout;
	private String errorrefuse;
	String messagestatus = null;
	/**
	 * Chooses the Up target in onOptionsItemSelected: "Yes" leads to TapCardActivity, and any
	 * other value, including null, leads to HomeActivity.
	 */
	private String fromTap;
	/**
	 * Context passed to NFCDateSource when reading the token.
	 */
	MessageDetailsActivity self = this;
	NFCDateSource datasource;
	
	public void goInfo() {
		Intent intentPass = new Intent(MessageDetailsActivity.this,
				InformationActivity.class);
		startActivity(intentPass);
	}

	// Menu Action Bar
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.not_home_actions, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Updates only the icon to match mPhoneIsSilent; the ringer itself is not touched.
	 */
	private void checkSound() {
		if (mPhoneIsSilent) {
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
		} else {
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
		}
	}
	/**
	 * Keeps the ringer mode, the icon and mPhoneIsSilent in step so that a later checkSound shows
	 * the same state.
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
		// Each handled item returns true so the event is consumed; unknown ids fall through to the
		// superclass.
		switch (item.getItemId()) {

		case android.R.id.home:
			try {
				// The manifest parent is replaced below, so the Up target depends only on fromTap.
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				Intent intent = new Intent(this, TapCardActivity.class);

				if (fromTap != null && fromTap.equals("Yes")) {
					upIntent = new Intent(this, TapCardActivity.class);
					upIntent.putExtra("showWelcome", "No");
					// CLEAR_TOP reuses an existing instance of the target on the back stack and
					// drops the activities above it, instead of stacking a new copy.
					upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					upIntent = new Intent(this, HomeActivity.class);
					upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}

				startActivity(upIntent);
				// Finishing keeps Back from returning to this screen after navigating up.
				finish();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;

		case R.id.action_qr: // Read QR Page
			Intent qrIntent = new Intent(MessageDetailsActivity.this,
					QrScannerActivity.class);
			startActivity(qrIntent);
			break;

		case R.id.action_message: // Message List Page
			Intent cmpIntent = new Intent(MessageDetailsActivity.this,
					MessageListValueActivity.class);
			startActivity(cmpIntent);
			break;

		case R.id.action_information:
			goInfo();
			break;

		case R.id.action_setting: // Setting Page
			Intent setIntent = new Intent(MessageDetailsActivity.this,
					SettingActivity.class);
			startActivity(setIntent);
			break;

		case R.id.action_home: // Home Page
			Intent announcementIntent = new Intent(MessageDetailsActivity.this,
					HomeActivity.class);
			startActivity(announcementIntent);
			// Unlike the other menu targets, Home also finishes this activity.
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Only RINGER_MODE_SILENT counts as silent; vibrate and normal both leave mPhoneIsSilent
	 * false.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intentPass = getIntent();
		messageID = intentPass.getStringExtra("messageID");
		sources = intentPass.getStringExtra("sources");

		// The database stays open only long enough to read the saved token, which authenticates
		// the request.
		datasource = new NFCDateSource(self);
		datasource.open();
		token = datasource.getTokenVal();
		datasource.close();

		// The PAT environment uses one server and any other value, including null, uses the other.
		// The error strings must name the same host and port as apiurl, because they are matched
		// against exception text.
		if (!(SharedValue.getEnviroment() == null)
				&& SharedValue.getEnviroment().equals("PAT")) {
			apiurl = SharedValue.host("http://203.0.113.10:1337/api/message/detail");
			errortimeout = SharedValue.host("Connect to http://203.0.113.10:1337  timed out");
			errorrefuse = SharedValue.host("Connection to http://203.0.113.10:1337 refused");

		} else {
			apiurl = SharedValue.host("http://203.0.113.20:1339/api/message/detail");
			errortimeout = SharedValue.host("Connect to http://203.0.113.20:1339  timed out");
			errorrefuse = SharedValue.host("Connection to http://203.0.113.20:1339 refused");
		}

		// The request runs off the UI thread, and every further navigation from this screen comes
		// from its onPostExecute.
		new CallApiMessageDetails().execute();

	} // end of onCreate

	/**
	 * Joins lines without their line breaks, so a body of "{" newline "}" becomes "{}". On a read
	 * error it empties the buffer, so callers get an empty string rather than a partial body. The
	 * reader is closed in every case.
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
		} catch (IOException e) {
			e.printStackTrace();
			answer.setLength(0);
		} finally {
			try {
				rd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return answer;
	}

	// Show Toast
	public void showToastLong(final String msg) {
		// Posted to the UI thread so background code can call it. The toast's default view is cast
		// to a LinearLayout whose first child is its text, which then gets padding and 16sp text.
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

	/**
	 * Fetches the message details from the server and opens them in
	 * MessageDetailsViewActivity.
	 */

	private class CallApiMessageDetails extends AsyncTask<Void, Void, String> {

		/**
		 * Reads the entity in 4096-byte chunks until read returns 0 or -1, decoding each chunk
		 * with the platform default charset.
		 */
		protected String getASCIIContentFromEntity(HttpEntity entity)
				throws IllegalStateException, IOException {
			InputStream in = entity.getContent();
			StringBuffer out = new StringBuffer();
			// Starts at 1 so the loop body runs at least once.
			int n = 1;
			while (n > 0) {
				byte[] b = new byte[4096];
				n = in.read(b);

				if (n > 0)
					out.append(new String(b, 0, n));
			}
			return out.toString();
		}

		@Override
		protected String doInBackground(Void... params) {

			// A fresh client per request; the finally block shuts its connection manager down
			// whether or not the call succeeds.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(apiurl);

			String jsonResult = "";

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// Sent URL-encoded in the POST body as token, idmessage and sources.
			nameValuePairs.add(new BasicNameValuePair("token", token));
			nameValuePairs.add(new BasicNameValuePair("idmessage", messageID));
			nameValuePairs.add(new BasicNameValuePair("sources", sources));

			Log.d("messagaeID : ", messageID);
			Log.d("sources : ", sources);

			try {

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);

				// The whole body is returned as text whatever the HTTP status.
				jsonResult = inputStreamToString(response.getEntity().getContent())
						.toString();

			} catch (ClientProtocolException e) {
				// On failure the exception message becomes the result. A timeout or refusal then
				// matches errortimeout or errorrefuse. Any other message fails JSON parsing,
				// leaves message null and takes the not-ok branch.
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
			Log.d("Results for message details", results);
			JSONObject jsonObject = null;
			String data = "";
			// Only these two exact strings count as network errors; the dialog appears over this
			// activity and nothing else is launched.
			if (results.equals(errortimeout) || results.equals(errorrefuse)) {
				AlertDialog.Builder builder22 = new AlertDialog.Builder(
						MessageDetailsActivity.this);
				builder22
						.setMessage(
								"Unable to connect to sever, Please check network connection.")
						.setCancelable(true)
						.setNegativeButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert12 = builder22.create();
				alert12.show();

			} else {
				
				// Parse the response and pass the details on to the view
				try {
					// Unparsable text becomes an empty object, so the resp_code lookup fails and
					// the not-ok branch follows.
					jsonObject = new JSONObject(results);
				} catch (JSONException e1) {
					e1.printStackTrace();
					jsonObject = new JSONObject();
				}
				try {
					message = jsonObject.getString("resp_code");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// resp_msg is read as text and parsed again into an object holding id, createdAt
				// and readStatus. That object's idCampaign is parsed the same way into one holding
				// title, message and the campaign id.
				if ("ok".equals(message)) {

					try {
						data = jsonObject.getString("resp_msg");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						// If this parse fails, jsonObject keeps the previous object, and the
						// lookups below read from it.
						jsonObject = new JSONObject(data);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						// Each key is read in its own try, so a missing key leaves only that field
						// at its earlier value.
						messageid = jsonObject.getString("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					try {
						messagedate = jsonObject.getString("createdAt");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					//For get message read status from backend
					try {
						messagestatus = jsonObject.getString("readStatus");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					try {
						data = jsonObject.getString("idCampaign");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						jsonObject = new JSONObject(data);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						messagetitle = jsonObject.getString("title");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						messagedetail = jsonObject.getString("message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						campaignid = jsonObject.getString("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Keeps the text before the first '+' so an offset suffix is dropped. parse
					// then reads the leading yyyy-MM-dd'T'HH:mm:ss and ignores any trailing text
					// such as fractional seconds.
					String datevalue = messagedate.split("\\+")[0];

					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
					Date testDate = null;
					try {
						testDate = sdf.parse(datevalue);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Shows the day, abbreviated English month and year, then 12-hour time with
					// AM/PM; a time part of 14:05:00 becomes 02:05PM.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"dd MMM yyyy, hh:mma", Locale.ENGLISH);
					String newFormat = formatter.format(testDate);

					// resp_code "ok" tells the view to render these fields, and message_status
					// lets it decide whether to report the message as read.
					Intent detailIntent = new Intent(MessageDetailsActivity.this,
							MessageDetailsViewActivity.class);
					detailIntent.putExtra("message_id", messageid);
					detailIntent.putExtra("message_title", messagetitle);
					detailIntent.putExtra("message_detail", messagedetail);
					detailIntent.putExtra("message_status", messagestatus);
					detailIntent.putExtra("message_date", newFormat);
					detailIntent.putExtra("message_campaignid", campaignid);
					detailIntent.putExtra("resp_code", "ok");
					detailIntent.putExtra("sources", sources);
					detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(detailIntent);
					finish();

				}
				else {

					// Sends the id from the original request with "no" in every content extra and
					// resp_code "notok", so the view shows an error text instead of content.
					Intent detailIntent = new Intent(MessageDetailsActivity.this,
							MessageDetailsViewActivity.class);
					detailIntent.putExtra("message_id",messageID);
					detailIntent.putExtra("message_title", "no");
					detailIntent.putExtra("message_detail", "no");
					detailIntent.putExtra("message_status","no");
					detailIntent.putExtra("message_date","no");
					detailIntent.putExtra("message_campaignid", "no");
					detailIntent.putExtra("resp_code", "notok");
					detailIntent.putExtra("sources", sources);
					detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(detailIntent);
					finish();
				}

			}

		}

	}
}
