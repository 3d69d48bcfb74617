package com.priviro.my_talritix_mobile.models;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All methods share one preferences file named "preferences", opened with mode 0 (private).
 */
public class SharedValue {

    public static void setValue(Context context, String varName,
                                String varValue) {
        SharedPreferences settingsActivity = context.getSharedPreferences(
                "preferences", 0); // 0 - for private mode

        SharedPreferences.Editor editor = settingsActivity.edit();
        editor.putString(varName, varValue);
        // commit() writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    public static String getValue(Context context, String varName) {
        SharedPreferences settings = context.getSharedPreferences("preferences", 0);
        // Returns null when the key was never set or has been removed.
        String value = settings.getString(varName, null);
        return value;
    }

    public static void removeValue(Context context, String varName) {
        SharedPreferences settingsActivity = context.getSharedPreferences(
                "preferences", 0); // 0 - for private mode

        settingsActivity.edit().remove(varName).commit();
    }

    public static void clearAllValue(Context context) {
        SharedPreferences settingsActivity = context.getSharedPreferences(
                "preferences", 0); // 0 - for private mode

        // Removes every key in this preferences file only.
        settingsActivity.edit().clear().commit();
    }


    /**
     * Always returns "PAT".
     */
    public static String getEnviroment() {
        String env = "PAT";
        return env;
    }

    /**
     * The code's server addresses in a text (a host, a URL or an error message built from one), pointed at the host
     * of the talritix.host system property when it is set; unset, the text stays as the code wrote it.
     */
    public static String host(String text) {
        String host = System.getProperty("talritix.host");
        return host == null ? text : text.replaceAll("203\\.0\\.113\\.[0-9]+|ws\\.example", host);
    }

}
