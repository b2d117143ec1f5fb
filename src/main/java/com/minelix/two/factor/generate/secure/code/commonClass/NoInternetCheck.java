/*
 * Reports whether the active network declares internet capability, using the application's
 * ConnectivityManager. No service, no active network or no capabilities all give false.
 */
package com.minelix.two.factor.generate.secure.code.commonClass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Connectivity check against the application context, so callers need no Context of their own.
 */
public class NoInternetCheck {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppMainClass.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        // The INTERNET capability means the network should reach the internet, not that this has
        // been confirmed.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
