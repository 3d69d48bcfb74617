/*
 * Registers the device for Google Cloud Messaging and reports the registration ID to a remote
 * server. The constructor stores the context and a key from KeyManager in static fields.
 * registerGCMID checks Play Services and starts a RegisterTask, which calls registerWithRetry off
 * the main thread and saves the result with storeRegistrationId. getRegistrationId reads the saved
 * ID back and treats it as absent when the stored app version differs from the installed one.
 * registerRegIDRemote posts the payment ID and registration ID as JSON, signed with a MAC over the
 * same values. When QRData.testMode is set, several methods skip registration and network work.
 */
package com.zalnovex.glopaylib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class GcmManager {
    /**
     * Tag used on log messages.
     */
    final String TAG = getClass().getSimpleName();
    /**
     * Holds the 40 log messages, preference keys and JSON field names filled in by the static
     * initializer; callers pick them by fixed index.
     */
    private static final String[] STRINGS = new String[40];
    private static final String KEY_TAG;
    private static final String FALLBACK_TAG;
    private static final String VALUE_TAG;
    private static final String CONFIG_TAG;

    static {
        // Encoded string table: the four tag constants first, then the 40 entries of STRINGS.
        String[] encoded = {
                "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        // Each character is XORed with a mask chosen by its position mod 5, so positions 0, 5 and
        // 10 use 101 and positions 1 and 6 use 26; XORing again with the same mask gives back the
        // input. Every result is interned.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int t = 0; t < chars.length; t++) {
                int mask;
                switch (t % 5) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 26;
                        break;
                    case 2:
                        mask = 106;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    default:
                        mask = 41;
                        break;
                }
                chars[t] = (char) (mask ^ chars[t]);
            }
            decoded[n] = new String(chars).intern();
        }
        KEY_TAG = decoded[0];
        FALLBACK_TAG = decoded[1];
        VALUE_TAG = decoded[2];
        CONFIG_TAG = decoded[3];
        // Table entries 4 through 43 go to STRINGS, so STRINGS[0] is table entry 4.
        System.arraycopy(decoded, 4, STRINGS, 0, STRINGS.length);
    }

    String senderId = "";

    /**
     * Maximum number of retries to attempt.
     */
    private static final int MAX_ATTEMPTS = 5;

    /**
     * Default delay (in milliseconds) between retries. The actual value is a
     * random number close to that.
     */
    private static final int BASE_BACKOFF_MS = 2000;


    /**
     * Static, so the context from the most recently constructed GcmManager is used by every
     * instance and by the static getAppVersionCode.
     */
    private static Context appContext = null;

    /**
     * Static key set in the constructor and used only by registerRegIDRemote to compute the MAC;
     * constructing another instance replaces it for all instances.
     */
    private static byte[] macKey = null;

    public GcmManager (Context context) {
        appContext = context;
        KeyManager keyManager;
        keyManager = new KeyManager(STRINGS[32]);
        macKey = keyManager.getKey();
    }

    private SharedPreferences getPrefs() {
        return appContext.getSharedPreferences(
                STRINGS[33], Context.MODE_PRIVATE);
    }

    private final Random random = new Random();
    /**
     * Blocking call, run by RegisterTask on a background thread. It tries at most MAX_ATTEMPTS
     * registrations. After each failure it sleeps for a delay that starts between 2000 and 2999 ms
     * and doubles each time. Starting at 2500, the waits are 2500, 5000, 10000 and 20000 ms, with
     * no wait after the fifth failure. It returns null if every attempt fails or the sleep is
     * interrupted. In test mode the loop is skipped and null is returned.
     */
    final String registerWithRetry(String senderId) {
        String regid = null;
        boolean DEBUG = QRData.testMode;

        long backoff = BASE_BACKOFF_MS + random.nextInt(1000);
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(appContext);

        for (int i = 1; !DEBUG && i <= MAX_ATTEMPTS; i++) {
            Log.d(TAG, STRINGS[0] + i + "");
            try {
                regid = gcm.register(senderId);
                break;
            } catch (IOException e) {
                Log.e(TAG, STRINGS[3] + i + "" + e);
                if (!DEBUG && i == MAX_ATTEMPTS) {
                    break;
                }

                try {
                    Log.d(TAG, STRINGS[5] + backoff + STRINGS[2]);
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Interrupted while backing off - give up.
                    Log.d(TAG, STRINGS[4]);
                    // Restores the interrupt flag so callers further up can still see that the
                    // thread was interrupted.
                    Thread.currentThread().interrupt();
                    return null;
                }
                backoff *= 2;
            }
        }
        if (!DEBUG) {
            Log.d(TAG, STRINGS[1] + regid);
        }
        return regid;
    }

    /**
     * Starts the asynchronous task used in device registration process.
     */
    private void startRegistrationTask() {
        new RegisterTask(this).execute(null, null, null);
    }

    /**
     * Looks up the app's own package, so NameNotFoundException is rethrown unchecked rather than
     * handled.
     */
    private static int getAppVersionCode() {
        try {
            PackageInfo packageInfo = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(STRINGS[31] + e);
        }
    }

    private boolean isPlayServicesAvailable() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(appContext);
        boolean DEBUG = QRData.testMode;
        // Outside test mode only ConnectionResult.SUCCESS counts as available; in test mode any
        // odd result code does.
        return !DEBUG && resultCode == ConnectionResult.SUCCESS ||
                    DEBUG && (resultCode & 1) != 0;
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    public String getRegistrationId() {
        boolean DEBUG = QRData.testMode;
        final SharedPreferences prefs = getPrefs();
        String regid = prefs.getString(STRINGS[30], "");
        if (!DEBUG && regid.isEmpty()) {
            Log.d(TAG, STRINGS[26]);
            return "";
        }
        int registeredVersion = 0;
        if (!DEBUG) {
            // A missing version defaults to Integer.MIN_VALUE, which never equals a real
            // versionCode, so an ID saved without a version is reported as absent.
            registeredVersion = prefs.getInt(STRINGS[28], Integer.MIN_VALUE);
        }
        int currentVersion = getAppVersionCode();
        if (DEBUG) {
            return "";
        }
        // An ID saved under a different app version is not returned; the caller gets "" and must
        // register again.
        if (registeredVersion != currentVersion) {
            Log.d(TAG, STRINGS[27] + registeredVersion +
                    STRINGS[29] + currentVersion);
            return "";
        }
        return regid;
    }

    /**
     * True only when Play Services is available and an ID saved under the current app version
     * exists; in test mode it returns just the Play Services check.
     */
    public boolean isGCMIDExist() {
        boolean r = false;
        boolean DEBUG = QRData.testMode;
        boolean checkGoogleService = isPlayServicesAvailable();
        if (DEBUG) {
            r = checkGoogleService;
        } else if (checkGoogleService) {
            String regid = getRegistrationId();
            if (!regid.isEmpty()) {
                r = true;
            }
        }
        return r;
    }

    /**
     * Saves senderId for RegisterTask to read, then starts background registration. It returns
     * true once the task is started, not when registration succeeds. The ID is stored later by
     * storeRegistrationId.
     */
    public boolean registerGCMID(String senderId) {
        boolean r = false;
        boolean DEBUG = QRData.testMode;
        this.senderId = senderId;
        boolean checkGoogleService = isPlayServicesAvailable();
        if (DEBUG) {
            return checkGoogleService;
        }
        if (checkGoogleService) {
            String regid = getRegistrationId();
            Log.d(TAG, STRINGS[39] + regid);
            startRegistrationTask();
            r = true;
        } else {
            String msg = STRINGS[38];
            Log.i(TAG, msg);
        }
        return r;
    }

    /**
     * Delegates with a null hash, so the hash field is left out of both the JSON and the MAC
     * input.
     */
    public boolean registerRegIDRemote(String paymentid, String regid, String serverUrl, InputStream caCertStream) {
        return registerRegIDRemote(paymentid, regid, serverUrl, null, caCertStream);
    }



    public boolean registerRegIDRemote(String paymentid, String regid, String serverUrl, String hash, InputStream caCertStream) {
        boolean r = false;
        boolean DEBUG = QRData.testMode;
        boolean empty = paymentid.isEmpty();
        if (DEBUG) {
            return empty;
        }
        // Any empty argument skips the request and returns false; a null paymentid throws at the
        // isEmpty call above.
        if (empty || regid.isEmpty() || serverUrl.isEmpty()) {
            Log.d(TAG, STRINGS[24] +  paymentid + STRINGS[18] + regid + STRINGS[14] + serverUrl);
            return r;
        }
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(STRINGS[6], STRINGS[20]);
            // msg concatenates the same values put into the JSON, in this order, and is the MAC
            // input; adding or reordering fields changes the MAC.
            String msg = STRINGS[7];
            jsonObject.put(STRINGS[9], STRINGS[17]);

            msg += STRINGS[22];
            jsonObject.put(STRINGS[19], paymentid);
            msg += paymentid;

            jsonObject.put(STRINGS[15], regid);
            msg += regid;

            if (hash != null) {
                jsonObject.put(STRINGS[10], hash);
                msg += hash;
            }

            Log.d(TAG, STRINGS[25] + msg);
            // msg is converted with the platform default charset, and the MAC is sent hex-encoded
            // as another JSON field.
            byte[] mac = CryptoUtil.retailMac(macKey, msg.getBytes());
            jsonObject.put(STRINGS[11], ByteUtil.byteToHexStr(mac));
            String send = jsonObject.toString();
            Log.d(TAG, send);
            DefaultHttpClient httpclient = new HttpsClient(caCertStream);
            HttpPost httpPost = new HttpPost(serverUrl);

            httpPost.setEntity(new StringEntity(send));
            HttpResponse response = httpclient.execute(httpPost);
            InputStream inputStream = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            // Only the first line of the response body is parsed; success needs one field to equal
            // a fixed value.
            String reciveString = reader.readLine();
            JSONObject jsonObject2 = new JSONObject(reciveString);
            Log.d(TAG, reciveString);
            if (STRINGS[16].equals(jsonObject2.getString(STRINGS[21]))) {
                Log.d(TAG, STRINGS[8] + regid + STRINGS[12]);
                r = true;
            } else {
                Log.d(TAG, STRINGS[23]);
            }
        } catch (Exception e) {
            Log.d(TAG, STRINGS[13], e);
        }
        return r;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param regid registration ID
     */
    public void storeRegistrationId(String regid) {
        // Saves the ID together with the current versionCode so that getRegistrationId can reject
        // it after an app update; commit writes synchronously and its result is ignored.
        final SharedPreferences prefs = getPrefs();
        int appVersion = getAppVersionCode();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(STRINGS[36], regid);
        editor.putInt(STRINGS[37], appVersion);
        editor.commit();
        Log.d(TAG, STRINGS[34]
                + regid + STRINGS[35]  + appVersion);
    }
}
