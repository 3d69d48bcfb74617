/*
 * Runs GcmManager.registerWithRetry on an AsyncTask background thread, using the senderId the
 * owner saved in registerGCMID. On success it saves the returned ID through the owner's
 * storeRegistrationId. The Boolean result is logged on the main thread in onPostExecute.
 */
package com.zalnovex.glopaylib;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Asynchronous task used in device registration process.
 */
class RegisterTask extends AsyncTask<Void, Void, Boolean> {
    private static final String[] STRINGS = new String[3];

    static {
        // Encoded log messages, decoded in place.
        String[] encoded = {"", "", ""};
        // Each string is XORed by position mod 5, as in GcmManager but with its own five masks.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int t = 0; t < chars.length; t++) {
                int mask;
                switch (t % 5) {
                    case 0:
                        mask = 87;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 102;
                        break;
                    case 3:
                        mask = 122;
                        break;
                    default:
                        mask = 112;
                        break;
                }
                chars[t] = (char) (mask ^ chars[t]);
            }
            STRINGS[n] = new String(chars).intern();
        }
    }

    final GcmManager owner;

    RegisterTask(GcmManager owner) {
        this.owner = owner;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return registerInBackground(params);
    }

    protected void logResult(Boolean msg) {
        Log.d(owner.TAG, STRINGS[0] + msg);
    }

    @Override
    protected void onPostExecute(Boolean msg) {
        logResult(msg);
    }

    /**
     * Returns true only outside test mode and only when a non-null, non-empty ID came back. The ID
     * is stored on the background thread before onPostExecute runs. In test mode it always returns
     * false.
     */
    protected Boolean registerInBackground(Void[] params) {
        boolean r = false;
        boolean DEBUG = QRData.testMode;
        String msg = STRINGS[1];
        String regid = owner.registerWithRetry(owner.senderId);
        if (!DEBUG) {
            if (regid != null && !regid.isEmpty()) {
                msg = STRINGS[2] + regid;
                Log.d(owner.TAG, msg);
                r = true;
                owner.storeRegistrationId(regid);
            } else {
                Log.d(owner.TAG, msg);
            }
        } else {
            // In test mode the registration result is used as the log tag.
            Log.d(regid, msg);
        }
        return r;
    }
}
