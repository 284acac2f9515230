// Stand-in for Google Mobile Ads (an ad service), under the obfuscated name AdManager calls: the interstitial ad. Only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. A load succeeds at once; showing a loaded ad reports, on the main looper,
 * l() (on screen) and then f() (closed). Nothing is drawn.
 */
public final class l {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String unitId;
    private c_2 listener;
    private boolean loaded;

    public l(Context context) {
    }

    /** The ad unit id. */
    public void f(String unitId) {
        this.unitId = unitId;
    }

    /** The listener. */
    public void d(c_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad for the request; it is ready at once and k() is reported. */
    public void c(e_2 request) {
        if (unitId == null)
            throw new IllegalStateException("The ad unit id must be set before loading");
        loaded = true;
        main.post(() -> {
            if (listener != null)
                listener.k();
        });
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean b() {
        return loaded;
    }

    /** Shows the loaded ad, if any. */
    public void i() {
        if (!loaded)
            return;
        loaded = false;
        main.post(() -> {
            if (listener != null)
                listener.l();
        });
        main.post(() -> {
            if (listener != null)
                listener.f();
        });
    }
}
