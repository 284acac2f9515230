// Stand-in for Firebase Crashlytics (not served by Maven), under the obfuscated name the callers use: only the members this project calls.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class c_2 {
    private static final c_2 INSTANCE = new c_2();

    private c_2() {
    }

    /** The instance. */
    public static c_2 a() {
        return INSTANCE;
    }

    /** A log line kept with crash reports; here written to the Android log. */
    public void c(String message) {
        Log.i("Crashlytics", message);
    }
}
