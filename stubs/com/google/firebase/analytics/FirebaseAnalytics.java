// Stand-in for Firebase Analytics (not served by Maven): only the members this project calls.
package com.google.firebase.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Events are written to the Android log instead of being sent anywhere. As the library does on its
 * own, each activity that comes to the front is logged as a screen_view with its class.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private static Application screensOf;
    private volatile boolean enabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        Application app = (Application) context.getApplicationContext();
        if (app != screensOf) {
            screensOf = app;
            app.registerActivityLifecycleCallbacks(new ScreenViews());
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        // This is held in memory only; the library keeps the setting across app restarts.
        this.enabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (enabled)
            Log.i("FirebaseAnalytics", "event " + name + " " + params);
    }

    private static final class ScreenViews implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Bundle params = new Bundle();
            params.putString("firebase_screen_class", activity.getClass().getSimpleName());
            instance.logEvent("screen_view", params);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
