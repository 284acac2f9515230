/*
 * Answers connectivity questions from Android's ConnectivityManager and WifiManager, which are
 * reached through App.getContext().
 */
package com.synotor.trueorfalse.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.synotor.trueorfalse.supers.App;

public class NetworkUtils
{
    /**
     * True when the active network is connected or still connecting, and false when there is no
     * active network.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Any active connection seen by isOnline answers true at once; otherwise the Wi-Fi state is
     * read up to ten times with no pause, and only ENABLED with a network id other than -1 answers
     * true.
     */
    public static boolean isWifiConnected () {
        if (isOnline()) return true;
        WifiManager wifi = (WifiManager)App.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // only transitional or unknown wifi states are polled again
        boolean settled = false; for (int tries = 0; settled != true && tries < 10; ++tries)
        {
            int wifiState = wifi.getWifiState();
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED: settled = true;
                    break;
                // Ten DISABLING readings in a row end the loop on the try count and return false.
                case WifiManager.WIFI_STATE_DISABLING: continue;
                case WifiManager.WIFI_STATE_ENABLING: settled = true;
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    WifiInfo winfo = wifi.getConnectionInfo();
                    int networkId = winfo.getNetworkId();
                    if (networkId != -1) return true;
                    settled = true;
                    break;
                default: continue;
            }
        }
        return false;
    }
}
