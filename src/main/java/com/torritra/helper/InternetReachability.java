/*
 * Reports whether the device has a network that is connected right now, by asking the system
 * ConnectivityManager for its active network on each call.
 */
package com.torritra.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetReachability {

    public static boolean hasConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false both when there is no active network (null) and when one exists but is not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
