// Stand-in for Google Mobile Ads (an ad service): the ad listener. Only the members this project calls.
package com.google.android.gms.ads;

/** Ad events; each does nothing unless overridden. onAdOpened() is sent when an ad is shown, onAdClosed() when it closes. */
public abstract class AdListener {
    /** The ad closed. */
    public void onAdClosed() {
    }

    /** Loading failed, with an error code. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** Loading failed, with the error. */
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLeftApplication() {
    }

    /** An ad loaded. */
    public void onAdLoaded() {
    }

    /** The ad is on screen. */
    public void onAdOpened() {
    }
}
