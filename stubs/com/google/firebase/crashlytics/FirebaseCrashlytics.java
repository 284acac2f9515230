// Stand-in for Firebase Crashlytics (not served by Maven): only the members this project calls.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    /** The instance. */
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** A log line kept with crash reports; here written to the Android log. */
    public void log(String message) {
        Log.i("Crashlytics", message);
    }
}
