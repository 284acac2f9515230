// Stand-in for Google Mobile Ads (an ad service): a load error. The project uses it only as a type.
package com.google.android.gms.ads;

/** Why an ad failed to load; loads never fail here. */
public final class LoadAdError {
    private LoadAdError() {
    }
}
