/*
 * Shows the locally stored account's name, mobile number and email, lets the user change the name
 * and mobile number, and opens the tutorial, FAQ, terms and contact screens. onCreate picks the
 * endpoint settings for the current environment, reads the token and account from NFCDateSource,
 * and fills the fields from a background task. The update button validates the input and runs
 * callWebService, a signed SOAP call, off the UI thread; when ResponseCode is "20000",
 * CallApiUpdate posts a form to the REST endpoint and, on a JSON reply, saves the returned token
 * and the new values locally. The fields oldName and oldHP hold the baseline for "unchanged"
 * checks, and the Response* fields carry the SOAP results to the post-execute handlers. NFC
 * foreground dispatch is turned on in onResume and off in onPause.
 */
package com.priviro.my_talritix_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.models.Account;
import com.priviro.my_talritix_mobile.models.SharedValue;
import com.priviro.my_talritix_mobile.network.NetworkUtil;
import com.priviro.my_talritix_mobile.ws.IDS_RequestInputCommon;
import com.priviro.my_talritix_mobile.ws.IDS_RequestInputData;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class InformationActivity extends Activity {

    /**
     * Log tag used by validateHandphone to record which validation rule rejected a number.
     */
    public static final String LOGTAG = "myDDBUG";

    /**
     * NFC dispatch state is built once in onCreate and handed to enableForegroundDispatch on every
     * onResume; nfcAdapter stays null on devices without NFC.
     */
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilterArray;
    private String[][] techListsArray;

    /**
     * Starts a fresh InformationActivity with an explicit intent and no flags, so a new copy is
     * stacked above whatever is currently in the task.
     */
    public void goInfo()
    {
        Intent intentPass = new Intent(this, InformationActivity.class);

        startActivity(intentPass);
    }

    /**
     * Set only in onCreateOptionsMenu; checkSound and toggleSound dereference it, so they depend
     * on the menu having been created first.
     */
    private MenuItem soundMenu;

    /**
     * Inflates the action menu and hides the sound item, so the ringer toggle is not reachable
     * from the menu while it stays hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.not_info_actions, menu);

        soundMenu = menu.findItem(R.id.action_sound);

        soundMenu.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }




    /**
     * Sets the icon from mPhoneIsSilent alone; it does not re-read the ringer, so it reflects the
     * last checkIfPhoneIsSilent or toggleSound.
     */
    private void checkSound() {

        if(mPhoneIsSilent)
        {
            soundMenu.setIcon(R.drawable.ic_action_volume_muted);

        }
        else
        {
            soundMenu.setIcon(R.drawable.ic_action_volume_on);


        }
    }

    /**
     * Flips between normal and silent ringer modes and keeps mPhoneIsSilent and the icon in step;
     * a phone in vibrate mode counts as not silent, so the first toggle from vibrate goes to
     * silent.
     */
    private void toggleSound() {

        if(mPhoneIsSilent)
        {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

            soundMenu.setIcon(R.drawable.ic_action_volume_on);
            mPhoneIsSilent = false;
        }
        else
        {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            soundMenu.setIcon(R.drawable.ic_action_volume_muted);

            mPhoneIsSilent = true;
        }

        toggleUi();
    }

    private void toggleUi(){

    }

    /**
     * Home (the up arrow) and action_home leave this screen by finishing it, while the QR, message
     * and setting items push their screen on top and keep this one in the back stack.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;

                // Go back to the tap card screen
                try {
                    // CLEAR_TOP removes any activities above an existing TapCardActivity in the
                    // task; the "showWelcome" extra set to "No" is read by that screen, and any
                    // exception here is swallowed so the menu still reports the item as handled.
                    Intent intent2 = new Intent(this, TapCardActivity.class);
                    intent2.putExtra("showWelcome", "No");
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent2);
                    finish();
                }
                catch (Exception e) {

                }
                break;

            case R.id.action_qr:
                handled = true;

                Intent intent = new Intent(this, QrScannerActivity.class);
                startActivity(intent);
                break;

            case R.id.action_message:
                handled = true;

                Intent intent6 = new Intent(this, MessageListValueActivity.class);
                startActivity(intent6);
                break;

            case R.id.action_setting:
                handled = true;

                Intent intent2 = new Intent(this, SettingActivity.class);
                startActivity(intent2);
                break;

            case R.id.action_home:
                handled = true;

                // Intent to open the home screen
                Intent intent3 = new Intent(this, HomeActivity.class);
                startActivity(intent3);
                finish();
                break;


            // Unknown item ids go to the framework, whose return value becomes the result.
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Obtained in onCreate before checkIfPhoneIsSilent runs; toggleSound writes the ringer mode
     * through it.
     */
    private AudioManager mAudioManager;
    private boolean mPhoneIsSilent;

    /**
     * Only RINGER_MODE_SILENT sets the flag; vibrate and normal both leave it false.
     */
    private void checkIfPhoneIsSilent(){

        int ringermode = mAudioManager.getRingerMode();

        if (ringermode ==  AudioManager.RINGER_MODE_SILENT )
            mPhoneIsSilent = true;
        else
            mPhoneIsSilent = false;


    }



    private TextView app_version;
    private EditText nameEdit;

    private TextView hpEdit;
    private TextView emailEdit;

    private Button qTutorial_button;
    private Button fAQ_button;
    private Button tnC_button;
    private Button contact_button;

    private Button updateButton;
    private CheckBox changeNameCheckBox;
    private CheckBox changeHPCheckBox;

    /**
     * Baseline values from the local store: edits equal to these are treated as "no change", and
     * they are replaced after each successful save. They stay null if the store holds no account
     * or the read throws.
     */
    private String oldName;
    private String oldHP;

    /**
     * Filled in callWebService from the last-used card value, the app version and a fixed suffix;
     * the shown request does not include it.
     */
    private String dummy2Texxt;
    private String dummy2Texxt2;

    private String texttasdField;

    // SOAP parameters, overwritten per environment in onCreate/onResume
    private static String SOAP_ACTION = "https://ws.example/Idservices/Idservices.asmx/ID03U_UpdateUserInfo";
    private static String METHOD_NAME = "ID03U_UpdateUserInfo";
    private static String NAMESPACE = "https://ws.example/Idservices/Idservices.asmx";
    private static String URL = SharedValue.host("ws.example");
    private static  String servicePath = "/Idservices/Idservices.asmx";



    /**
     * Hold the exact exception text that CallApiUpdate compares its result against to tell a
     * timeout or refused connection apart from a bad reply.
     */
    private String errortimeout;
    private String errorrefuse;


    private static  String TAG="DELETE_FILE";

    ProgressDialogFragment customDialog;

    /**
     * Posts to the UI thread so background tasks can call it; it assumes the default toast view is
     * a LinearLayout whose first child is the TextView, and pads and enlarges that text.
     */
    public void showToastLong(final String msg) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast=Toast.makeText(InformationActivity.this, msg, Toast.LENGTH_LONG);
                TextView toastTV = (TextView)((LinearLayout)toast.getView()).getChildAt(0);
                toastTV.setPadding(20,20,20,20);
                toastTV.setTextSize(16);
                toast.show();
            }
        });
    }

    /**
     * Same as showToastLong but with LENGTH_SHORT; it is the message path used by the validators
     * and most failure branches.
     */
    public void showToastShort(final String msg) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast=Toast.makeText(InformationActivity.this, msg, Toast.LENGTH_SHORT);
                LinearLayout toastLayout = (LinearLayout) toast.getView();
                TextView toastTV = (TextView) toastLayout.getChildAt(0);
                toastTV.setPadding(20,20,20,20);
                toastTV.setTextSize(16);
                toast.show();
            }
        });
    }


    //Get context by calling getApplicationContext()
    public static void clearApplicationData(Context context) {
        File cache = context.getCacheDir();
        File appDir = new File(cache.getParent());
        if(appDir.exists()){
            String[] children = appDir.list();
            for(String s : children){
                File f = new File(appDir, s);
                if(deleteDir(f))
                    Log.i(TAG, String.format("**************** DELETED -> (%s) *******************", f.getAbsolutePath()));
            }
        }
    }

    //Delete directory
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    private List<Account> accounts;

    /**
     * Runs on the background thread started in onCreate; it closes the store before touching the
     * list and copies name, email, mobile number and date of birth from the first account only.
     * Any exception leaves the previous field values in place.
     */
    private void getUserDetails(){
        try{
            datasource = new NFCDateSource(this);
            datasource.open();

            accounts = datasource.findAll();

            datasource.close();

            if (!accounts.isEmpty()) {
                oldName = accounts.get(0).getName();
                emailL = accounts.get(0).getEmail();
                oldHP = accounts.get(0).getHandphone();
                DOB = accounts.get(0).getDateOfBirth();
            }
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Order matters here: the locale is forced before setContentView so the layout's strings
     * resolve in English, and the views must be looked up before the background load's
     * onPostExecute writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //Set Language
        String languageToLoad  = "en";
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.information);

        getResources();

        // Environment switch, repeated verbatim in onResume; because onResume runs right after
        // onCreate, the values assigned there are the ones in effect while the screen is shown.
        if(SharedValue.getEnviroment()!=null && SharedValue.getEnviroment().equals("UAT")) {
            SOAP_ACTION = SharedValue.host("https://203.0.113.10/webservices/IDS/Idservices/Idservices.asmx/ID03U_UpdateUserInfo");
            METHOD_NAME = "ID03U_UpdateUserInfo";
            NAMESPACE = SharedValue.host("https://203.0.113.10/webservices/IDS/Idservices/Idservices.asmx");
            URL = SharedValue.host("203.0.113.10");
            servicePath = "/webservices/IDS/Idservices/Idservices.asmx";
            apiurl = SharedValue.host("http://203.0.113.20:1339/api/customer/updateprofile");
            errortimeout = SharedValue.host("Connect to http://203.0.113.20:1339  timed out");
            errorrefuse = SharedValue.host("Connection to http://203.0.113.20:1339 refused");
        }
        else {
            SOAP_ACTION = "http://ezlwebservices/idservices/ID03U_UpdateUserInfo";
            METHOD_NAME = "ID03U_UpdateUserInfo";
            NAMESPACE = "http://ezlwebservices/idservices/";
            URL = SharedValue.host("ws.example");
            servicePath = "/Idservices/Idservices.asmx";
            apiurl = SharedValue.host("http://203.0.113.30:1337/api/customer/updateprofile");
            errortimeout = SharedValue.host("Connect to http://203.0.113.30:1337  timed out");
            errorrefuse = SharedValue.host("Connection to http://203.0.113.30:1337 refused");
        }


        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        checkIfPhoneIsSilent();

        // Force the overflow menu even on devices with a hardware menu key
        try {
            ViewConfiguration config1 = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config1, false);
            }
        } catch (Exception ex) {
            // Ignore
        }

        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // check the device will support nfc or not
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // With SINGLE_TOP, a tag found while this screen is in front is delivered to the existing
        // top instance instead of creating a new one.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // Dispatch is limited to tech-discovered intents whose tag technologies match the lists
        // shared from NfcDispatchInfo.
        intentFilterArray = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};

        techListsArray = NfcDispatchInfo.techListsArray;


        nameEdit = (EditText)findViewById(R.id.nameEdit);
        hpEdit = (TextView)findViewById(R.id.hpEdit);
        emailEdit = (TextView)findViewById(R.id.emailEdit);


        changeNameCheckBox  = (CheckBox)findViewById(R.id.checkBox1x);
        changeHPCheckBox  = (CheckBox)findViewById(R.id.checkBox2x);

        app_version  = (TextView)findViewById(R.id.app_version);

        app_version.setText(getResources().getString(R.string.app_name) + " Version " + getResources().getString(R.string.app_version));



        // The token is read synchronously on the main thread; CallApiUpdate sends it and then
        // replaces it with the server's resp_msg.
        datasource = new NFCDateSource(this);
        datasource.open();

        token = datasource.getTokenVal();


        datasource.close();


        // Loads the account off the UI thread; onPostExecute then copies oldName, oldHP and emailL
        // into the views, and onPreExecute clears any leftover progress dialog.
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                Log.i("xxx", "return true");

                getUserDetails();

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if(dialog != null){
                    dialog.dismiss();
                    dialog=null;
                }

                nameEdit.setText(oldName);
                hpEdit.setText(oldHP);
                emailEdit.setText(emailL);

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(dialog != null){
                    dialog.dismiss();
                    dialog=null;
                }
            }

            @Override
            protected void onCancelled(Void result) {
                super.onCancelled(result);
            }

        }.execute();


        // Combined update: both fields are validated and sent together, and the local store is
        // changed only after the SOAP call and CallApiUpdate have both succeeded.
        updateButton = (Button)findViewById(R.id.updateButton);
        updateButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                // A null connectivity status skips the click silently; the not-connected message
                // unticks the mobile checkbox and shows the status text.
                if(NetworkUtil.getConnectivityStatusString(InformationActivity.this)!=null) {

                    if (NetworkUtil.getConnectivityStatusString(InformationActivity.this).equals(NetworkUtil.TYPE_NOT_CONNECTED_MSG)) {

                        changeHPCheckBox.setChecked(false);

                        showToastLong(NetworkUtil.getConnectivityStatusString(InformationActivity.this));

                    } else {


                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(hpEdit.getWindowToken(), 0);

                        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

                        // Collapses each run of whitespace to a single space, so "Ann   Lee"
                        // becomes "Ann Lee"; leading or trailing runs also become one space and
                        // are not trimmed.
                        String HnameVal = nameEdit.getText().toString().replaceAll("\\s+", " ");

                        nameEdit.setText(HnameVal);

                        // The && short-circuits, so when the mobile number fails, validateName is
                        // not run and only the mobile toast appears.
                        if (validateHandphone(hpEdit.getText().toString()) && validateName(nameEdit.getText().toString())) {


                            // Both must match their baselines to count as unchanged; changing
                            // either one proceeds to the update.
                            if (oldHP.equals(hpEdit.getText().toString()) && oldName.equals(nameEdit.getText().toString())) {
                                showToastShort("Please enter a new name/mobile number.");
                            } else {


                                try {
                                    new AsyncTask<Void, Void, Boolean>() {

                                        @Override
                                        protected Boolean doInBackground(Void... params) {
                                            boolean result = false;

                                            try {
                                                // Any exception thrown by the call becomes false,
                                                // which onPostExecute reports as an unstable
                                                // network.
                                                result = callWebService();

                                            } catch (Exception e) {
                                                result = false;
                                            }

                                            return result;
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean result) {
                                            super.onPostExecute(result);


                                            // Moves focus to the main layout so no edit field
                                            // keeps focus after the update.
                                            findViewById(R.id.mainLayout).requestFocus();

                                            if (dialog != null) {
                                                dialog.dismiss();
                                                dialog = null;
                                            }

                                            // Three outcomes: a failed call or a null ResponseCode
                                            // gives the generic message, a non-"20000" code shows
                                            // the server's description, and "20000" hands off to
                                            // CallApiUpdate.
                                            if (result == true) {

                                                if (ResponseCode != null) {
                                                    if (ResponseCode.equals("20000")) {

                                                        new CallApiUpdate().execute();

                                                    } else {
                                                        showToastShort(ResponseCodeDesc);
                                                    }

                                                } else {
                                                    showToastShort("Network unstable, please try again later.");
                                                }

                                            } else {
                                                showToastShort("Network unstable, please try again later.");
                                            }
                                        }

                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();

                                            if (dialog != null) {
                                                dialog.dismiss();
                                                dialog = null;
                                            }

                                            // showToast2 creates the progress dialog that this
                                            // task's onPostExecute, or CallApiUpdate's caller
                                            // path, later dismisses through the dialog field.
                                            showToast2();

                                        }

                                        @Override
                                        protected void onCancelled(Boolean result) {
                                            super.onCancelled(result);
                                        }

                                    }.execute();


                                } catch (Exception e) {
                                    showToastShort("Network unstable, please try again later.");
                                }


                            }
                        }


                    }
                }

            }
        });




        // The checkbox acts as a one-shot trigger: a tick on a changed, valid name starts an
        // update and is cleared at once whatever the outcome, while a click that unticks it sends
        // nothing.
        changeNameCheckBox.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if(NetworkUtil.getConnectivityStatusString(InformationActivity.this)!=null) {

                    if (NetworkUtil.getConnectivityStatusString(InformationActivity.this).equals(NetworkUtil.TYPE_NOT_CONNECTED_MSG)) {

                        changeNameCheckBox.setChecked(false);

                        showToastLong(NetworkUtil.getConnectivityStatusString(InformationActivity.this));

                    } else {

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(changeNameCheckBox.getWindowToken(), 0);

                        boolean isChecked = changeNameCheckBox.isChecked();

                        // A name equal to the baseline shows "Same name" and unticks the box
                        // before the checked state is even considered.
                        if (oldName.equals(nameEdit.getText().toString())) {

                            showToastShort("Same name, not updated.");

                            changeNameCheckBox.setChecked(false);


                        } else {
                            if (isChecked) {

                                if (validateName(nameEdit.getText().toString())) {


                                    new AsyncTask<Void, Void, Void>() {

                                        @Override
                                        protected Void doInBackground(Void... params) {
                                            // showToast2 posts its work to the UI thread, so it
                                            // can be called from doInBackground.
                                            showToast2();

                                            Log.i("xxx", "return true");
                                            // The boolean result is ignored; the outcome is read
                                            // from ResponseCode, which callWebService resets to
                                            // null first, so a failed call leaves it null and
                                            // onPostExecute shows nothing. The request carries the
                                            // current text of both the name and the mobile fields.
                                            callWebService();
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void result) {
                                            super.onPostExecute(result);

                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }



                                            if(ResponseCode != null)
                                        {
                                            if (ResponseCode.equals("20000")) {

                                                // On success only the name is written locally, and
                                                // oldName becomes the new baseline so the next click
                                                // compares against the saved value.
                                                datasource.open();
                                                datasource.updateName(nameEdit.getText().toString(),emailEdit.getText().toString());
                                                oldName = nameEdit.getText().toString();
                                                datasource.close();

                                                nameEdit.setText(oldName);


                                                showToastShort(oldName + "'s account updated.");


                                            } else {
                                                showToastLong(ResponseCodeDesc);
                                            }
                                          }

                                        }

                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }

                                        @Override
                                        protected void onCancelled(Void result) {
                                            super.onCancelled(result);
                                        }

                                    }.execute();
                                }
                            // Runs on every path through the valid-or-invalid branch, so the box
                            // never stays ticked after an attempt.
                            changeNameCheckBox.setChecked(false);
                            }
                        }
                    }

                }

            }
        });


        // Mirrors the name checkbox for the mobile number: same connectivity and baseline checks,
        // validateHandphone instead of validateName, and updateHP on success.
        changeHPCheckBox.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if(NetworkUtil.getConnectivityStatusString(InformationActivity.this)!=null) {

                    if (NetworkUtil.getConnectivityStatusString(InformationActivity.this).equals(NetworkUtil.TYPE_NOT_CONNECTED_MSG)) {

                        changeHPCheckBox.setChecked(false);

                        showToastLong(NetworkUtil.getConnectivityStatusString(InformationActivity.this));

                    } else {

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(changeHPCheckBox.getWindowToken(), 0);

                        boolean isChecked = changeHPCheckBox.isChecked();

                        if (oldHP.equals(hpEdit.getText().toString())) {
                            showToastShort("Same handphone number, not updated.");

                            changeHPCheckBox.setChecked(false);


                        } else {
                            if (isChecked) {

                                if (validateHandphone(hpEdit.getText().toString())) {

                                    new AsyncTask<Void, Void, Void>() {

                                        @Override
                                        protected Void doInBackground(Void... params) {
                                            showToast2();

                                            Log.i("xxx", "return true");
                                            callWebService();
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void result) {
                                            super.onPostExecute(result);

                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }

                                            if(ResponseCode != null)
                                        {
                                            // Only "20000" saves the number and moves the oldHP
                                            // baseline; any other code shows the server's
                                            // description.
                                            if (ResponseCode.equals("20000")) {

                                                datasource.open();
                                                datasource.updateHP(hpEdit.getText().toString(), emailEdit.getText().toString());
                                                oldHP = hpEdit.getText().toString();
                                                datasource.close();
                                                hpEdit.setText(oldHP);

                                                // The confirmation uses the stored oldName, not the
                                                // text currently in the name field.
                                                showToastShort(oldName + "'s handphone number updated.");


                                            } else {
                                                showToastLong(ResponseCodeDesc);
                                            }
                                          }

                                        }

                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }

                                        @Override
                                        protected void onCancelled(Void result) {
                                            super.onCancelled(result);
                                        }

                                    }.execute();

                                }
                            changeHPCheckBox.setChecked(false);
                            }
                        }

                    }
                }

            }
        });


        // These four buttons each launch their screen on top of this one without finishing it, so
        // back returns here.
        qTutorial_button = (Button)findViewById(R.id.qTutorial_button);
        qTutorial_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                  Intent ezTapIntent = new Intent(InformationActivity.this, TutorialActivity.class);
                  startActivity(ezTapIntent);
            }
        });

        fAQ_button = (Button)findViewById(R.id.fAQ_button);
        fAQ_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent ezTapIntent = new Intent(InformationActivity.this, FaqInAppActivity.class);
                startActivity(ezTapIntent);
            }
        });

        tnC_button = (Button)findViewById(R.id.tnC_button);
        tnC_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                //Use this for in-app TnC
                Intent ezTapIntent = new Intent(InformationActivity.this, TnCActivity.class);
                startActivity(ezTapIntent);
            }
        });

        contact_button = (Button)findViewById(R.id.contact_button);
        contact_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent ezTapIntent = new Intent(InformationActivity.this, ContactUsActivity.class);
                startActivity(ezTapIntent);
            }
        });



    }


    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /**
     * Foreground dispatch must be turned off before the activity leaves the foreground; it is
     * paired with enableForegroundDispatch in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    /**
     * Re-applies the environment settings each time the screen returns, so a change to
     * SharedValue's environment made while another screen was in front takes effect before the
     * next request.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Forces the options menu to be rebuilt, which runs onCreateOptionsMenu again and re-hides
        // the sound item.
        invalidateOptionsMenu();

        findViewById(R.id.mainLayout).requestFocus();

        if(SharedValue.getEnviroment()!=null && SharedValue.getEnviroment().equals("UAT")) {
            SOAP_ACTION = SharedValue.host("https://203.0.113.10/webservices/IDS/Idservices/Idservices.asmx/ID03U_UpdateUserInfo");
            METHOD_NAME = "ID03U_UpdateUserInfo";
            NAMESPACE = SharedValue.host("https://203.0.113.10/webservices/IDS/Idservices/Idservices.asmx");
            URL = SharedValue.host("203.0.113.10");
            servicePath = "/webservices/IDS/Idservices/Idservices.asmx";
            apiurl = SharedValue.host("http://203.0.113.20:1339/api/customer/updateprofile");
            errortimeout = SharedValue.host("Connect to http://203.0.113.20:1339  timed out");
            errorrefuse = SharedValue.host("Connection to http://203.0.113.20:1339 refused");
        }
        else {
            SOAP_ACTION = "http://ezlwebservices/idservices/ID03U_UpdateUserInfo";
            METHOD_NAME = "ID03U_UpdateUserInfo";
            NAMESPACE = "http://ezlwebservices/idservices/";
            URL = SharedValue.host("ws.example");
            servicePath = "/Idservices/Idservices.asmx";
            apiurl = SharedValue.host("http://203.0.113.30:1337/api/customer/updateprofile");
            errortimeout = SharedValue.host("Connect to http://203.0.113.30:1337 timed out");
            errorrefuse = SharedValue.host("Connection to http://203.0.113.30:1337 refused");
        }


        if (nfcAdapter != null) {
            // enableForegroundDispatch is only valid on a resumed activity, hence its place at the
            // end of onResume.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilterArray, techListsArray);
        }
    }




    /**
     * A shared store handle that is reassigned in getUserDetails and callWebService and used from
     * the post-execute handlers; each use opens it and then closes it.
     */
    NFCDateSource datasource;
    private  String token;

    /**
     * Hashes the platform default-charset bytes of the input with SHA-512 and renders them as 128
     * uppercase hex characters. Integer.toHexString of a negative byte is sign-extended, for
     * example "ffffff9c", and the last two characters keep "9c"; a small byte such as 0x0a gives
     * "a", which is padded to "0a". If SHA-512 is unavailable, it returns the exception message
     * instead of a hash.
     */
    public static String gen512( String input ) throws NoSuchAlgorithmException {
        try {
            MessageDigest md = MessageDigest.getInstance( "SHA-512" );

            md.update( input.getBytes() );
            byte[] digest = md.digest();

            String out = "";
            for( int i=0; i<digest.length; i++ ) {
                String hex = Integer.toHexString( new Byte(digest[i]) );
                while( hex.length() < 2 )
                    hex = "0" + hex;
                hex = hex.substring( hex.length()-2 );
                out = out + hex;
            }
            String website=out.toUpperCase(Locale.ENGLISH);
            return website;
        } catch (NoSuchAlgorithmException e) {
            return e.getMessage();
        }
    }

    /**
     * Concatenates every line of the stream with the line terminators removed; an IOException is
     * printed and whatever was read so far is returned.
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

    /**
     * Filled by callWebService (the Response* fields) and getUserDetails (DOB, emailL), then read
     * by the post-execute handlers and CallApiUpdate.
     */
    private String ResponseCode,ResponseCodeDesc, ResponseAuthStatus, ResponseRegId, ResponseServerVersion,DOB, emailL;
    /**
     * The progress dialog created by showToast2; the handlers dismiss it and sometimes set it back
     * to null.
     */
    ProgressDialog dialog;
    public ArrayList<NameValuePair> nameValuePairs;
    private String mobilePhoneModel;
    private String mobileOS;

    /**
     * Builds an ID03U_UpdateUserInfo request with a signed InputCommon header and an InputData
     * payload, sends it over HTTP in UAT or HTTPS otherwise, and copies OutputCommon and
     * OutputData into the Response* fields. It returns true only when the call and every field
     * read complete; all failures are absorbed rather than thrown, apart from the device-id
     * lookup, which sits outside the try.
     */
    public boolean callWebService(){

        // Reset first so callers can tell a failed call from a stale earlier reply by checking for
        // null.
        ResponseCode = null;
        final SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        String deviceId;
        // Prefers the telephony device id, falls back to Settings.Secure.ANDROID_ID, and uses
        // "Error" if both are null; the value is both sourceId and ApplicationToken, and appears
        // twice in the signature.
        final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getDeviceId() != null) {
            deviceId = telephonyManager.getDeviceId();
        } else {
            deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        boolean result = false;

        try {

            if(deviceId == null)
                deviceId = "Error";
            final String method_name = "ID03U_UpdateUserInfo";
            // Both formats use the same Date, so the hour in the signature (yyyyMMddHH, 10 digits)
            // matches the hour inside dateTime (17 digits down to milliseconds).
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
            SimpleDateFormat sdd = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);

            Date date = new Date();
            final String currentDateAndTime = sdf.format(date);
            final String currentDateAndTime2 = sdd.format(date);

            IDS_RequestInputCommon InputCommon = new IDS_RequestInputCommon();
            InputCommon.version = "1.0.0";
            InputCommon.securityLevel = "2";
            InputCommon.sourceType = "1011";
            InputCommon.sourceId = deviceId;
            InputCommon.destinationType = "7002";
            InputCommon.destinationId = "70";
            InputCommon.dateTime = currentDateAndTime;
            InputCommon.encryptionAlgorithm = "NA";
            InputCommon.keyName = "NA";

            IDS_RequestInputData InputData = new IDS_RequestInputData();
            InputData.Name = nameEdit.getText().toString();
            InputData.UserIC = "NA";
            // Prefixes "65" to the 8 validated digits, so "81234567" becomes "6581234567";
            // CallApiUpdate builds the phone value the same way.
            InputData.Msisdn = "65"+hpEdit.getText().toString();
            // Uppercased with the English locale so the value is the same on every device locale
            // and matches the email sent by CallApiUpdate.
            InputData.EmailAddress = emailL.toUpperCase(Locale.ENGLISH);
            InputData.DOB = DOB.replaceAll("-","");

            // Opens its own store handle to read the last-used card value and build dummy2Texxt2;
            // "1.0.5" is used when the package info lookup fails.
            datasource = new NFCDateSource(this);
            datasource.open();
            dummy2Texxt = datasource.getCardLastUsedxx();
            try{
                dummy2Texxt2 = dummy2Texxt +  "#" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName +  "#011";
            }
            catch(PackageManager.NameNotFoundException nnfe)
            {
                dummy2Texxt2 = dummy2Texxt + "#1.0.5#011";
            }

            datasource.close();

            InputData.ApplicationToken = deviceId;
            try{
                InputData.MobileAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            }
            catch(PackageManager.NameNotFoundException nnfe)
            {
                InputData.MobileAppVersion = "1.0.5";
            }

            // Removes the spaces from the model name and keeps only the last 40 characters, so a
            // 45-character model drops its first 5; a failure records "Model_Error".
            try {
                mobilePhoneModel = Build.MODEL;
                mobilePhoneModel = mobilePhoneModel.replaceAll(" ","");
                if(mobilePhoneModel.length()>40)
                    mobilePhoneModel = mobilePhoneModel.substring(mobilePhoneModel.length()-40,mobilePhoneModel.length());
            }
            catch (Exception e) {
                mobilePhoneModel = "Model_Error";
            }
            InputData.MobileHandsetModel = mobilePhoneModel;

            // Same trimming for the OS release, then the "Android_" prefix, so the value can reach
            // 48 characters.
            try {
                mobileOS = Build.VERSION.RELEASE;
                mobileOS = mobileOS.replaceAll(" ", "");
                if(mobileOS.length()>40)
                    mobileOS = mobileOS.substring(mobileOS.length()-40,mobileOS.length());
                mobileOS = "Android_" + mobileOS;
            }
            catch (Exception e) {
                mobileOS = "OS_Error";
            }
            InputData.MobileOSVersion = mobileOS;
            InputData.InputParam1 = "NA";
            InputData.InputParam2 = "NA";

            // Nine fields joined by "&" in a fixed order; changing the order, a field or the
            // timestamp precision changes the SHA-512 signature placed in InputCommon.
            String SignString =  InputCommon.sourceType + "&"  + InputData.Msisdn + "&" + InputData.EmailAddress  + "&"  + InputCommon.destinationType  + "&"  + InputData.ApplicationToken + "&"  + currentDateAndTime2.toString() + "&" +  InputData.DOB  + "&" + InputCommon.destinationId + "&" + InputCommon.sourceId;

            String signature = gen512(SignString);

            InputCommon.signature = signature;


            new SoapObject(NAMESPACE, method_name);

            // The two objects are attached as named properties whose types are registered below
            // through addMapping so ksoap2 can serialize them.
            PropertyInfo unameProp3 = new PropertyInfo();
            unameProp3.setName("InputCommon");
            unameProp3.setValue(InputCommon);
            unameProp3.setType(InputCommon.getClass());
            PropertyInfo unameProp4 = new PropertyInfo();
            unameProp4.setName("InputData");
            unameProp4.setValue(InputData);
            unameProp4.setType(InputData.getClass());

            request.addProperty(unameProp3);
            request.addProperty(unameProp4);


            // 110 is the value of ksoap2's SoapEnvelope.VER11 (SOAP 1.1); dotNet switches ksoap2
            // to the encoding style expected by .NET services.
            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    110);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);
            envelope.addMapping(NAMESPACE, "IDS_RequestInputCommon",
                    InputCommon.getClass());
            envelope.addMapping(NAMESPACE, "IDS_RequestInputData",
                    InputData.getClass());

            HttpTransportSE androidHttpTransport=null;
            HttpsTransportSE androidHttpTransport2=null;

            // The same environment test picks the transport, its debug flag and the call, so
            // exactly one of the two transports is ever created and used; the HTTPS branch uses
            // port 443 and an 18000 ms timeout.
            if(SharedValue.getEnviroment()!=null && SharedValue.getEnviroment().equals("UAT")) {
                androidHttpTransport = new HttpTransportSE("http://"+URL+servicePath);
            }
            else
                androidHttpTransport2 = new HttpsTransportSE(URL,443,""+servicePath,18000);


            if(SharedValue.getEnviroment()!=null && SharedValue.getEnviroment().equals("UAT"))
                androidHttpTransport.debug=true;
            else
                androidHttpTransport2.debug=true;

            try {

                if(SharedValue.getEnviroment()!=null && SharedValue.getEnviroment().equals("UAT"))
                    androidHttpTransport.call(SOAP_ACTION, envelope);
                else
                    androidHttpTransport2.call(SOAP_ACTION, envelope);


                SoapObject result2 = (SoapObject) envelope.getResponse();

                SoapObject response = (SoapObject) envelope.bodyIn;


                // ResponseCode is assigned before OutputData is read, so a reply without
                // OutputData leaves ResponseCode set while the method returns false; the checkbox
                // handlers read only ResponseCode, and the update button checks the result first.
                SoapObject It_outputCommon=(SoapObject)result2.getProperty("OutputCommon");

                ResponseCode = It_outputCommon
                        .getPropertyAsString("ResponseCode");

                ResponseCodeDesc =
                        It_outputCommon.getPropertyAsString("ResponseCodeDesc");

                SoapObject It_outputPayload=(SoapObject)result2.getProperty("OutputData");

                ResponseAuthStatus =It_outputPayload
                        .getPropertyAsString("ResponseAuthStatus");

                ResponseRegId =It_outputPayload
                        .getPropertyAsString("ResponseRegId");


                ResponseServerVersion =It_outputPayload
                        .getPropertyAsString("ResponseServerVersion");

                texttasdField = "";
                result = true;

            }
            catch(HttpResponseException exception)
            {
                texttasdField = "";
                result = false;
            }
            catch(IOException exception)
            {
                texttasdField = "";
                result = false;
            }
            catch(XmlPullParserException exception)
            {

            }

        } catch (Exception e) {

            // assume it failed

        }

        return result;
    }

    /**
     * Empty text asks for a name and whitespace-only text is called invalid, each with a toast.
     * Because the update button collapses whitespace first, "   " arrives as " " and hits the
     * second branch.
     */
    private boolean validateName(String nameString)
    {
        boolean result = false;

        if(nameString.length() == 0)
        {
            showToastShort("Name is required.");

        }
        else if (nameString.trim().length() == 0)
        {
            showToastShort("Name is invalid");
        }
        else
            result = true;

        return result;

    }

    /**
     * matches() requires the whole string to fit the pattern; the pattern is compiled again on
     * every call.
     */
    private static boolean matchRegularExpression(String mobileNumber, String regEx) {
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(mobileNumber);
        return matcher.matches();
    }

    /**
     * The checks run in order and each failure shows a toast: empty, length not 8, any non-digit,
     * a 995 or 999 prefix, then a first digit other than 8 or 9. For example "99512345" fails at
     * the prefix check, "61234567" at the last check, and "91234567" passes. The length check
     * guarantees that substring(0, 3) cannot go out of range.
     */
    private boolean validateHandphone(String hpString)
    {
        boolean result = false;

        if(hpString.length() == 0)
        {
            showToastShort("Mobile number is required.");

            Log.i(LOGTAG, "NO MOBILE");
        }
        else if(hpString.length() != 8)
        {
            showToastShort("Mobile number is invalid.");
            Log.i(LOGTAG, "INVALID MOBILE");
        }
        else if(!matchRegularExpression(hpString, "^[0-9]+$"))
        {
            showToastShort("Mobile number is invalid.");
            Log.i(LOGTAG, "INVALID MOBILE1");
        }
        else if(hpString.substring(0, 3).equals("995") || hpString.substring(0, 3).equals("999"))
        {
            showToastShort("Mobile number is invalid");
            Log.i(LOGTAG, "INVALID MOBILE3 _" + hpString.substring(0, 3) + "_");
        }
        else if(hpString.charAt(0) != '8' && hpString.charAt(0) != '9')
        {
            showToastShort("Mobile number is invalid");
            Log.i(LOGTAG, "INVALID MOBILE2");
        }
        else
            result = true;

        return result;
    }


    /**
     * Builds and shows a non-cancelable spinner on the UI thread and stores it in dialog; a later
     * call replaces that reference.
     */
    public void showToast2(){
        this.runOnUiThread(new Runnable() {
            public void run() {

                dialog = new ProgressDialog(InformationActivity.this, AlertDialog.THEME_HOLO_DARK);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage("Updating...");
                dialog.setTitle("Please wait");
                dialog.setCancelable(false);
                dialog.show();

            }
        });
    }

    InformationActivity activityRef = this;

    /**
     * Set per environment in onCreate and onResume; it is the POST target of CallApiUpdate.
     */
    private String apiurl;

    /**
     * Second step after a successful SOAP update: posts token, phone, email and dob as a
     * URL-encoded form, and on a JSON reply containing resp_msg stores that value as the new token
     * and writes all edited fields to the local store.
     */
    private class CallApiUpdate extends AsyncTask<Void, Void, String> {


        /**
         * Reads 4096-byte chunks until read returns -1 and decodes each chunk with the default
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

            // Phone and email are derived exactly as in callWebService so both services receive
            // the same values.
            String PhoneP = "65"+hpEdit.getText().toString();

            Log.d("TASK PHONE",PhoneP);

            String EmailP = emailL.toUpperCase(Locale.ENGLISH);
            Log.d("TASK EMAIL",EmailP);
            // DOB is stored as ddMMyyyy; the API expects dd-MM-yyyy
            String entirelyJoined = new StringBuilder().append(DOB.substring(0, 2)).append("-").append(DOB.substring(2, 4)).append("-").append(DOB.substring(4, 8)).toString();
            final String DOBP = entirelyJoined;
            Log.d("TASKDOB",DOBP);

            String line = "";

            // A new client per call; the finally block shuts its connection manager down whether
            // or not the request succeeded.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(apiurl);

            // Add your data
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("token", token));
            nameValuePairs.add(new BasicNameValuePair("phone", PhoneP));
            nameValuePairs.add(new BasicNameValuePair("email", EmailP));
            nameValuePairs.add(new BasicNameValuePair("dob", DOBP));
            // Execute HTTP Post Request
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);

                // Only the body is read; the HTTP status is not checked, so any reply text goes on
                // to the JSON parse.
                line = inputStreamToString(
                        response.getEntity().getContent()).toString();

            } catch (ClientProtocolException e) {

                // On failure the exception message becomes the result (String.valueOf turns a null
                // message into "null"); onPostExecute compares this text with errortimeout and
                // errorrefuse.
                line = String.valueOf(e.getLocalizedMessage());

            } catch (IOException e) {
                line = String.valueOf(e.getLocalizedMessage());
            } finally {
                httpclient.getConnectionManager().shutdown();
            }

            return line;
        }


        @Override
        protected void onPostExecute(String results) {

            Log.d("Results",results);

            // Exact string equality, so only those two messages get the connection dialog; any
            // other exception text falls through to the JSON parse and the generic toast.
            if(results.equals(errortimeout) || results.equals(errorrefuse))
            {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(InformationActivity.this);
                builder2.setMessage("Unable to connect to sever, Please check network connection.");
                builder2.setCancelable(true);
                builder2.setNegativeButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert12 = builder2.create();

                alert12.show();

            }


            else {

                JSONObject jsonObject = null;
                try {
                    // Invalid JSON or a missing resp_msg shows the generic message and returns
                    // before anything is saved locally.
                    jsonObject = new JSONObject(results);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToastShort("Network unstable, please try again later.");
                    return;
                }

                try {
                    token = jsonObject.getString("resp_msg");

                } catch (JSONException e) {
                    e.printStackTrace();
                    showToastShort("Network unstable, please try again later.");
                    return;
                }

                // Saves phone, name, the ResponseRegId from the SOAP reply, email and the new
                // token in one call, then moves both baselines so later checks compare against
                // what was saved.
                datasource.open();
                datasource.updateAll(hpEdit.getText().toString(), nameEdit.getText().toString(), ResponseRegId, emailEdit.getText().toString(), token);
                oldHP = hpEdit.getText().toString();
                oldName = nameEdit.getText().toString();
                datasource.close();
                hpEdit.setText(oldHP);

                nameEdit.setText(oldName);

                showToastShort(oldName + "'s account updated.");

            }
        }
    }


}
