/*
 * On each broadcast delivered to it, passes the receiving context to
 * NetworkUtil.getConnectivityStatusString; the intent itself is not read.
 */
package com.priviro.my_talritix_mobile.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends  BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        NetworkUtil.getConnectivityStatusString(context);

    }

}
