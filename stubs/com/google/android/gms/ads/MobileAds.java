// Stand-in for Google Mobile Ads (an ad service): start-up. Only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    private MobileAds() {
    }

    /** Start-up with the app id; there is no ad service to contact. */
    public static void initialize(Context context, String appId) {
        Log.i("Ads", "Mobile ads started for app " + appId);
    }
}
