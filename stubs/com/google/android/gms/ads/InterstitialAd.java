// Stand-in for Google Mobile Ads (an ad service): the interstitial ad. Only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. A load succeeds at once; showing a loaded ad reports, on the main looper,
 * onAdOpened() (on screen) and then onAdClosed() (closed). Nothing is drawn.
 */
public final class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String unitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** The ad unit id. */
    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    /** The listener. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad for the request; it is ready at once and onAdLoaded() is reported. */
    public void loadAd(AdRequest request) {
        if (unitId == null)
            throw new IllegalStateException("The ad unit id must be set before loading");
        loaded = true;
        main.post(() -> {
            if (listener != null)
                listener.onAdLoaded();
        });
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad, if any. */
    public void show() {
        if (!loaded)
            return;
        loaded = false;
        // Both events are posted together, so onAdClosed follows onAdOpened at once instead of
        // waiting for a user to close the ad.
        main.post(() -> {
            if (listener != null)
                listener.onAdOpened();
        });
        main.post(() -> {
            if (listener != null)
                listener.onAdClosed();
        });
    }
}
