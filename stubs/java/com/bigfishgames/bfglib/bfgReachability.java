/* Stand-in for the publisher SDK's reachability check (com.bigfishgames.bfglib): the device's real connectivity. */
package com.bigfishgames.bfglib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class bfgReachability {
    private static final bfgReachability instance = new bfgReachability();

    public static bfgReachability reachabilityForInternetConnection() {
        return instance;
    }

    /** 0 when offline, 1 when a network is connected. */
    public int currentReachabilityStatus() {
        ConnectivityManager manager = (ConnectivityManager) bfgManager.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected() ? 1 : 0;
    }
}
