/*
 * Displays one message handed over by MessageDetailsActivity and reports it as read when it was
 * unread. onCreate copies the extras into fields, forces the overflow menu and Up arrow, picks the
 * read endpoint and error strings by environment, loads the token, and fills the title, date and a
 * WebView. When resp_code is "ok" and the status is "0", CallApiMessageRead posts the message and
 * campaign ids in the background. Its result only matters on a timeout or refused connection,
 * which produces a toast.
 */
package com.priviro.my_talritix_mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.models.SharedValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;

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

public class MessageDetailsViewActivity extends Activity {

	private String message;
	private MenuItem soundMenu;
	private AudioManager mAudioManager;
	private boolean mPhoneIsSilent;
	private String token;
	TextView title;
	TextView date;
	TextView description;
	Bitmap bitmap;
	WebView img;
	ProgressDialog pDialog;
	private String apiurl;
	private String messageID;
	/**
	 * Received as extras: campaignID is posted with the read report, and a messageStatus of "0" is
	 * what triggers that report.
	 */
	private String campaignID;
	private String messageStatus;
	NFCDateSource datasource;
	private String sources;

	private String agree;
	/**
	 * Exception texts for a timeout or refused connection, matched exactly against the read task's
	 * result.
	 */
	private String errortimeout;
	private String errorrefuse;
	private String messageTitle;
	private String messageDate;
	private String messageDetail;
	/**
	 * Starts as "Yes" and is not reassigned here, so Up leads to TapCardActivity with showWelcome
	 * set to "No".
	 */
	private String fromTap = "Yes";

	MessageDetailsViewActivity self = this;

	public void goInfo() {
		Intent intentPass = new Intent(MessageDetailsViewActivity.this,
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
	 * Updates only the icon to match mPhoneIsSilent.
	 */
	private void checkSound() {
		if (mPhoneIsSilent) {
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
		} else {
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
		}
	}

	/**
	 * Keeps the ringer mode, the icon and mPhoneIsSilent in step.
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

		case android.R.id.home:
			try {
				// The manifest parent is replaced below; fromTap alone decides the target.
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				Intent intent = new Intent(this, TapCardActivity.class);

				if (fromTap != null && fromTap.equals("Yes")) {
					upIntent = new Intent(this, TapCardActivity.class);
					upIntent.putExtra("showWelcome", "No");
					upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					upIntent = new Intent(this, HomeActivity.class);
					upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}

				startActivity(upIntent);
				finish();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;

		case R.id.action_qr: // Read QR Page
			Intent qrIntent = new Intent(MessageDetailsViewActivity.this,
					QrScannerActivity.class);
			startActivity(qrIntent);
			break;

		case R.id.action_message: // Message List Page
			Intent cmpIntent = new Intent(MessageDetailsViewActivity.this,
					MessageListValueActivity.class);
			startActivity(cmpIntent);
			break;

		case R.id.action_information:
			goInfo();
			break;

		case R.id.action_setting: // Setting Page
			Intent setIntent = new Intent(MessageDetailsViewActivity.this,
					SettingActivity.class);
			startActivity(setIntent);
			break;

		case R.id.action_home: // Home Page
			Intent announcementIntent = new Intent(
					MessageDetailsViewActivity.this, HomeActivity.class);
			startActivity(announcementIntent);
			// Home is the only menu target besides Up that also finishes this screen.
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Only RINGER_MODE_SILENT counts as silent; vibrate counts as not silent.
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
		setContentView(R.layout.message_details);

		Intent intentPass = getIntent();
		// Keys must match those set by MessageDetailsActivity; when resp_code is "notok" every
		// content extra holds "no".
		messageID = intentPass.getStringExtra("message_id");
		messageTitle = intentPass.getStringExtra("message_title");
		messageDetail = intentPass.getStringExtra("message_detail");
		messageDate = intentPass.getStringExtra("message_date");
		campaignID = intentPass.getStringExtra("message_campaignid");
		messageStatus = intentPass.getStringExtra("message_status");
		message = intentPass.getStringExtra("resp_code");
		sources = intentPass.getStringExtra("sources");

		// Force the action overflow button to show
		try {
			// Sets the private sHasPermanentMenuKey flag to false by reflection. If the field is
			// missing or inaccessible, the exception is swallowed and the device default stays.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			// Ignore
		}

		// Enables the Up arrow handled by the android.R.id.home case.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// PAT selects one server and any other environment, including null, the other; the error
		// strings must name the same host and port as apiurl.
		if (!(SharedValue.getEnviroment() == null)
				&& SharedValue.getEnviroment().equals("PAT")) {
			apiurl = SharedValue.host("http://203.0.113.10:1337/api/message/read");
			errortimeout = SharedValue.host("Connect to http://203.0.113.10:1337  timed out");
			errorrefuse = SharedValue.host("Connection to http://203.0.113.10:1337 refused");

		} else {
			apiurl = SharedValue.host("http://203.0.113.20:1339/api/message/read");
			errortimeout = SharedValue.host("Connect to http://203.0.113.20:1339  timed out");
			errorrefuse = SharedValue.host("Connection to http://203.0.113.20:1339 refused");
		}

		// Opened only to read the token sent with the read report.
		datasource = new NFCDateSource(self);
		datasource.open();
		token = datasource.getTokenVal();
		datasource.close();

		title = (TextView) findViewById(R.id.message_title);
		date = (TextView) findViewById(R.id.message_date);
		img = (WebView) findViewById(R.id.webView1);

		// MessageDetailsActivity always sets resp_code to "ok" or "notok", so message is non-null
		// when launched from there.
		if (message.equals("ok")) {
			title.setText(messageTitle);
			date.setText(messageDate);
			// The body is rendered as HTML with UTF-8 encoding.
			img.loadData(messageDetail, "text/html; charset=utf-8", "UTF-8");

			// Only status "0" sends the read report; any other status sends nothing.
			if (messageStatus.equals("0")) {
				new CallApiMessageRead().execute();
			}

		} else {
			// The notok path shows only this text; date and body stay empty.
			title.setText("Message details cannot display due to unable to connect to server.");
			title.setTextSize(16);
		}

	} // end of onCreate

	/**
	 * Joins lines without their separators; on a read error it keeps the text read so far.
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
		}
		return answer;
	}

	// Show Toast
	public void showToastLong(final String msg) {
		// Runs on the UI thread and styles the default toast's first child as its text, with
		// padding and 16sp size.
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
	 * Marks the message as read on the server.
	 */

	private class CallApiMessageRead extends AsyncTask<Void, Void, String> {

		/**
		 * Reads 4096-byte chunks until read returns 0 or -1, decoding each with the default
		 * charset.
		 */
		protected String getASCIIContentFromEntity(HttpEntity entity)
				throws IllegalStateException, IOException {
			InputStream in = entity.getContent();
			StringBuffer out = new StringBuffer();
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

			// A fresh client per request; the finally block shuts its connection manager down on
			// success or failure.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(apiurl);

			String jsonResult = "";

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// Sends the same fields as the detail request, plus idcampaign.
			nameValuePairs.add(new BasicNameValuePair("token", token));
			nameValuePairs.add(new BasicNameValuePair("idmessage", messageID));
			nameValuePairs.add(new BasicNameValuePair("idcampaign", campaignID));
			nameValuePairs.add(new BasicNameValuePair("sources", sources));

			try {

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);

				jsonResult = inputStreamToString(
						response.getEntity().getContent()).toString();

			} catch (ClientProtocolException e) {
				// The exception message becomes the result so onPostExecute can match a timeout or
				// refusal.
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
			Log.d("Results for read", results);
			JSONObject jsonObject = null;
			// A timeout or refusal only produces a toast; the rendered message stays on screen.
			if (results.equals(errortimeout) || results.equals(errorrefuse)) {
				showToastLong("Cannot save read status.");
			} else {

				try {
					jsonObject = new JSONObject(results);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// Stays null when the body did not parse or has no resp_code key.
				String resp_code = null;
				try {
					if (jsonObject != null) {
						resp_code = jsonObject.getString("resp_code");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				"ok".equals(resp_code);
			}

		}

	}

}
