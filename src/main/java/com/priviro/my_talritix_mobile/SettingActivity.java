/*
 * Shows the settings screen, with one checkbox for promotional consent and one for the phone's
 * sound. On creation it picks the consent endpoint by environment, reads the stored consent, token
 * and account email from NFCDateSource, and sets the sound box from the ringer mode. Toggling
 * consent sets agree and starts CallApiUpdateConsent. That task posts the token and consent in the
 * background, and writes the new value back to the local store only when the server replies with
 * resp_code "ok". The action bar menu moves to other screens, and Up goes to TapCardActivity or
 * HomeActivity depending on fromTap.
 */
package com.priviro.my_talritix_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.models.Account;
import com.priviro.my_talritix_mobile.models.SharedValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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

public class SettingActivity extends Activity {
	/**
	 * Opened and closed around each use, in onCreate and again in onPostExecute, rather than held
	 * open for the life of the screen.
	 */
	NFCDateSource datasource;
	/**
	 * Consent flag as "1" or "0": loaded from the store, overwritten by the checkbox listener,
	 * sent to the server and saved back on success.
	 */
	private String agree;
	private String emailL;
	private String token;
	private String message;
	/**
	 * Exact exception texts that onPostExecute compares the result against to treat it as a
	 * connection failure; set in onCreate together with apiurl.
	 */
	private String errorrefuse;
	private String errortimeout;
	private String apiurl;
	private CheckBox chk_consent;
	private CheckBox chk_sound;
	/**
	 * Compared with "Yes" to choose the Up destination; null or any other value takes the
	 * HomeActivity branch.
	 */
	private String fromTap;
	private AudioManager mAudioManager;
	/**
	 * Cached ringer state: true only when the mode was RINGER_MODE_SILENT at the last check or was
	 * set to silent here.
	 */
	private boolean mPhoneIsSilent;
	SettingActivity selfActivity = this;

	private List<Account> accounts;

	private MenuItem soundMenu;

	public void goInfo() {
		Intent qrintent = new Intent(selfActivity, InformationActivity.class);
		startActivity(qrintent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.not_home_actions, menu);
		// Hides the settings action, since this screen is already the settings screen.
		menu.findItem(R.id.action_setting).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Sets the volume icon from mPhoneIsSilent; soundMenu must be non-null when this runs.
	 */
	private void checkSound() {
		if (mPhoneIsSilent) {
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
		} else {
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
		}
	}

	/**
	 * Flips the ringer between normal and silent, keeping mPhoneIsSilent and the menu icon in
	 * step, then calls toggleUi.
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
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Respond to the action bar's Up/Home button
			try {
				    Intent upIntent = NavUtils.getParentActivityIntent(this);
				    upIntent = new Intent(this,TapCardActivity.class);
				    
				    // Up returns to TapCardActivity with showWelcome "No" when fromTap is "Yes",
				    // otherwise to HomeActivity; FLAG_ACTIVITY_CLEAR_TOP removes screens above an
				    // existing instance, and finish drops this one.
				    if (this.fromTap != null && this.fromTap.equals("Yes")) {
						upIntent = new Intent(this,TapCardActivity.class);
						upIntent.putExtra("showWelcome", "No");
						upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					else {
				    	upIntent = new Intent(this, HomeActivity.class);
				    	upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    	}
				    startActivity(upIntent);
				    finish();
			} catch (Exception e) {
				// A failure while building or starting the intent is only printed, and this screen
				// stays open.
				e.printStackTrace();
			}
			break;
		case R.id.action_qr:
			Intent qrintent = new Intent(selfActivity, QrScannerActivity.class);
			startActivity(qrintent);
			break;
		case R.id.action_information:
			goInfo();
			break;
		case R.id.action_message:
			Intent mintent = new Intent(selfActivity,
					MessageListValueActivity.class);
			startActivity(mintent);
			break;
		case R.id.action_home:

			Intent tintent = new Intent(selfActivity, HomeActivity.class);
			startActivity(tintent);
			// Home also finishes this screen, so it is not left under HomeActivity.
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * Only RINGER_MODE_SILENT counts as silent, so vibrate mode leaves mPhoneIsSilent false.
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
		setContentView(R.layout.setting);
		
        // The null check comes first, so a missing environment falls through to the second
        // endpoint set instead of throwing.
        if (SharedValue.getEnviroment()!=null && SharedValue.getEnviroment().equals("PAT")) {
        	// Each URL and error string goes through SharedValue.host; the error strings must
        	// equal the exception messages exactly for onPostExecute to recognise them.
        	apiurl = SharedValue.host("http://203.0.113.10:1337/api/customer/updatepromoconsent");
            errortimeout=SharedValue.host("Connect to http://203.0.113.10:1337  timed out");
    		errorrefuse=SharedValue.host("Connection to http://203.0.113.10:1337 refused");
    		}
    		else
    		{
    			apiurl = SharedValue.host("http://203.0.113.20:1339/api/customer/updatepromoconsent");
        		errortimeout=SharedValue.host("Connect to http://203.0.113.20:1339  timed out");
        		errorrefuse=SharedValue.host("Connection to http://203.0.113.20:1339 refused");
    		}

		chk_consent = (CheckBox) findViewById(R.id.consent_checkBox);
		chk_sound = (CheckBox) findViewById(R.id.sound_checkBox);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The ringer is read before the box is set, so the box starts checked for normal or
		// vibrate and unchecked for silent.
		checkIfPhoneIsSilent();
		if (mPhoneIsSilent) {
			chk_sound.setChecked(false);
		} else {
			chk_sound.setChecked(true);
		}

		// Force the overflow menu even on devices with a hardware menu key
		try {
			// Setting the private sHasPermanentMenuKey flag to false on this ViewConfiguration
			// makes the framework report no hardware menu key; if the field is absent or
			// inaccessible, the exception is swallowed and the default menu behaviour stays.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e1) {

		}

		/* To have the back button on the actionbar */
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Reads consent, token and email within one open/close span; getConsentVal must return
		// non-null, since equals is called on it next.
		datasource = new NFCDateSource(this);
		datasource.open();
		agree = datasource.getConsentVal();
		token = datasource.getTokenVal();
		emailL = datasource.getAccountEmail();
		datasource.close();

		// The initial state is set before the listener is attached below, so loading the stored
		// value never triggers a server call.
		if (agree.equals("1")) {
			chk_consent.setChecked(true);
		}
		else { 
			chk_consent.setChecked(false);
		}

		// Each toggle updates agree and starts a fresh task, because an AsyncTask instance can run
		// only once.
		chk_consent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					agree = "1";
				
				} else {
					agree = "0";
				}
				CallApiUpdateConsent callapiUpdateConsent = new CallApiUpdateConsent();
				callapiUpdateConsent.execute();
			}
		});
		
		chk_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The ringer is flipped from mPhoneIsSilent rather than from isChecked, and the
				// box is then forced to match the new mode: checked for normal, unchecked for
				// silent.
				if (mPhoneIsSilent) {
					mAudioManager
					.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					chk_sound.setChecked(true);
					mPhoneIsSilent = false;
				} else {
					mAudioManager
					.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					chk_sound.setChecked(false);
					mPhoneIsSilent = true;
				}
			
			}

	 	});

	}

	/**
	 * Reads line by line and appends without separators, so lines "ab" and "cd" become "abcd". On
	 * IOException it returns what was read so far, and the reader is closed in every case.
	 */
	private StringBuilder inputStreamToString(InputStream is) {
		StringBuilder answer = new StringBuilder();
		String rLine = "";
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader rd = new BufferedReader(isr);
		try {
			while ((rLine = rd.readLine()) != null) {
				answer.append(rLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				rd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return answer;
	}

	/**
	 * Runs the consent update off the UI thread and reports the outcome on it; connectionFailed
	 * carries a failure from doInBackground to onPostExecute.
	 */
	private class CallApiUpdateConsent extends AsyncTask<Void, Void, String> 
	{
		private boolean connectionFailed = false;

		/**
		 * Reads the entity in 4096-byte chunks until read returns -1, decodes each chunk with the
		 * platform default charset and joins the text.
		 */
		protected String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
			   InputStream in = entity.getContent();
			   StringBuffer out = new StringBuffer();
			   int n = 1;
			   while (n>0) {
			       byte[] b = new byte[4096];
			       n =  in.read(b);
			       if (n>0) out.append(new String(b, 0, n));
			       }
			   return out.toString();
			}
		
		@Override
		protected String doInBackground(Void... arg0) {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(apiurl);
				
				// Sent form-encoded in list order, for example token=<token>&promoconsent=1 after
				// the box is checked; agree is read here, when the background step runs.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				nameValuePairs.add(new BasicNameValuePair("token", token));
				nameValuePairs.add(new BasicNameValuePair("promoconsent", agree));
				Log.d("Promoconsent",agree);
				String jsonResult;
				
				try {
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response =httpclient.execute(httppost);

					jsonResult = inputStreamToString(response.getEntity().getContent()).toString();
				}
				catch (ClientProtocolException e) {
					// On a protocol or I/O failure, the exception message becomes the result and
					// connectionFailed is set, so onPostExecute shows the dialog.
					jsonResult = e.getLocalizedMessage();
					connectionFailed = true;
				} catch (IOException e) {
					jsonResult = e.getLocalizedMessage();
					connectionFailed = true;
				} finally {
					// Shutting down the connection manager in finally releases the client's
					// connections on both success and failure.
					httpclient.getConnectionManager().shutdown();
				}
				return jsonResult;
		}

		@Override
		protected void onPostExecute(String result) 
		{
				// connectionFailed is tested first, so a null exception message never reaches
				// equals; the string comparisons catch results whose text matches an error
				// exactly.
				if (connectionFailed || (result.equals(errortimeout))|| (result.equals(errorrefuse))) {
					
					AlertDialog.Builder builder2 = new AlertDialog.Builder(SettingActivity.this);
					builder2.setMessage("Unable to connect to sever, Please check network connection.");
					builder2.setCancelable(true);

					builder2.setNegativeButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});

					AlertDialog alert12 = builder2.create();
					alert12.show();
				}
				else 
				{ 
					// A body that fails to parse, or lacks resp_code, ends the method silently,
					// leaving the checkbox changed but the stored consent unchanged.
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(result);
					} catch (JSONException e1) {
						e1.printStackTrace();
						return;
					}
					try {
						message = jsonObject.getString("resp_code");
					} catch (JSONException e1) {
						e1.printStackTrace();
						return;
					}
					Log.d("Returntoken",message);
					
					// Only resp_code "ok" saves agree for emailL locally, so the store holds
					// server-confirmed consent; any other code changes nothing.
					if (message.equals("ok"))
					{
						datasource.open();
						datasource.updateConsent(agree, emailL);
						datasource.close();
					}
					
				}
		}
	}
}
