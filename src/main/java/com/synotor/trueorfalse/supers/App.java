/*
 * Keeps process-wide state for the app: the question database handle, a per-locale string cache
 * and a record of activity lifecycle events. onCreate sets the shared instance first. It then
 * installs crash handling, registers the class for activity callbacks and a screen-off receiver,
 * and sets the cipher key. Lifecycle callbacks and the receiver write "open" or "closed" under
 * preferences_app_state, and start/stop/pause counters decide when the last running activity has
 * gone. Static helpers resolve strings in the user's chosen locale by building a locale-specific
 * Resources object on demand and caching plain lookups.
 */
package com.synotor.trueorfalse.supers;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.StringRes;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.synotor.trueorfalse.CrashActivity;
import com.synotor.trueorfalse.SplashActivity;
import com.synotor.trueorfalse.codec.XorCipher;
import com.synotor.trueorfalse.codec.CharBuilder;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.database.QuestionDatabase;
import com.synotor.trueorfalse.utils.SoundManager;
import com.synotor.wmanalytics.WMAnalyticsManager;
import com.synotor.wmanalytics.trackers.WMGAITracker;

import java.util.HashMap;
import java.util.Locale;

public class App extends Application implements ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    /**
     * Name of the last lifecycle callback seen; onTrimMemory acts only when it is "Stop".
     */
    public static String lifecycleState = "";
    /**
     * These counters only grow, so the stop and pause callbacks compare their totals with
     * startedCount to tell when every started activity has stopped or paused.
     */
    public static int startedCount = 0, stoppedCount = 0, pausedCount = 0;
    /**
     * transitioning is only cleared in this class; while it is true, a final pause does not mark
     * the app closed.
     */
    public static boolean transitioning = false, appClosed = false;
    protected static App instance;
    private static Resources localizedResources;
    private static boolean sessionStarted;
    /**
     * Maps a locale string to a table of resource id to resolved text; only lookups without format
     * arguments are stored.
     */
    private static final HashMap<String, SparseArray<String>> stringCache = new HashMap<>();
    protected static QuestionDatabase manager;
    public static boolean analyticsPending = true;

    /**
     * Opens the database lazily on the first call and returns the same handle afterwards;
     * synchronized so two threads cannot both create one. Needs onCreate to have set instance,
     * because the context comes from it.
     */
    public static synchronized QuestionDatabase getManager() {
        if (manager == null) {
            manager = new QuestionDatabase(App.getContext());
            manager.open();
        }
        return manager;
    }

    /**
     * Does nothing if no database is open; otherwise closes it, ignoring a failing close, and
     * opens a fresh one through getManager.
     */
    public static synchronized void resetManager() {
        if (manager != null) {
            try {
                manager.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            manager = null;
            getManager();
        }
    }

    /**
     * Splits a locale string such as "pt_BR" into language and country and stores a Resources copy
     * configured for it. Null gives en/US and "fr" gives country "". A bare "es" borrows the
     * device country when the device language is Spanish, so "es" on an es_MX device becomes
     * es/MX.
     */
    private static void applyLocale(String locale) {
        String language = "en";
        String country = "US";
        if (locale != null) {
            String[] arr = locale.split("_");
            language = arr[0];
            country = arr.length > 1 ? arr[1] : "";
            if (country.equals("") && language.equals("es") && Locale.getDefault().getLanguage().startsWith("es")) {
                country = Locale.getDefault().getCountry();
            }
        }
        Resources r = getAppResources();
        AssetManager am = r.getAssets();
        DisplayMetrics d = r.getDisplayMetrics();
        // Copies the app configuration so that setting the locale does not change the shared one.
        Configuration config = new Configuration(r.getConfiguration());
        config.locale = new Locale(language, country);
        localizedResources = new Resources(am, d, config);
    }

    /**
     * Does nothing before onCreate sets instance; otherwise marks the session started, opens the
     * database if none is open and initializes sounds.
     */
    public static void startSession() {
        if (instance == null) {
            return;
        }
        sessionStarted = true;

        if (manager == null) {
            manager = new QuestionDatabase(instance);
            manager.open();
        }
        SoundManager.initialize();
    }

    public static Application getAppInstance() {
        return instance;
    }

    public static Context getContext() {
        // Null until onCreate has run.
        return instance == null ? null : instance.getBaseContext();
    }

    public static String getStringById(@StringRes int id) {
        return getString(id, (String) null);
    }

    public static String getString(@StringRes int id, String str) {
        return getLocalizedString(id, str, null);
    }

    public static String getLocalizedString(@StringRes int id) {
        return getLocalizedString(id, null, null);
    }

    /**
     * Plain lookups (str null) are served from the cache once stored for that locale. Formatted
     * lookups are never cached and rebuild the localized resources each time. Any exception,
     * including a missing id, yields an empty string.
     */
    public static String getLocalizedString(@StringRes int id, String str, String str2) {
        try {
            String locale = UserPrefs.getCurrentLocale();
            // A locale seen for the first time gets an empty table and falls through to a real
            // lookup, so its first plain lookup is never a cache hit.
            if (!stringCache.containsKey(locale)) {
                stringCache.put(locale, new SparseArray<String>());
            } else if (str == null && stringCache.get(locale).get(id, null) != null) {
                return stringCache.get(locale).get(id);
            }

            // Rebuilt on every call that gets here, so localizedResources matches the current
            // preferred locale before it is read.
            applyLocale(locale);
            if (str == null) {
                String value = localizedResources.getString(id);
                stringCache.get(locale).put(id, value);
                return value;
            }

            if (str2 == null) {
                return localizedResources.getString(id, str);
            }
            // Both format arguments are passed only when both are non-null; a null str with a
            // non-null str2 takes the plain, cached branch above.
            return localizedResources.getString(id, str, str2);

        } catch (Exception ex) {
            return "";
        }
    }

    public static Resources getAppResources() {
        // Throws if called before onCreate; inside getLocalizedString that is caught and becomes
        // an empty string.
        return instance.getResources();
    }

    public static String getTextById(int resId) {
        return getText(resId, null);
    }

    public static String getText(int resId, String dynamic) {
        return getString(resId, dynamic);
    }

    public static void initAnalytics(Activity activity) {
        WMGAITracker tracker = WMGAITracker.Companion.init(activity, false, true);
        WMAnalyticsManager.Companion.addTracker(tracker);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Any activity being created marks the app open and starts background music.
        appClosed = false;
        lifecycleState = "Create";
        UserPrefs.savePref("preferences_app_state", "open");
        SoundManager.startMusic();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        transitioning = false;
        lifecycleState = "Start";
        UserPrefs.savePref("preferences_app_state", "open");
        // Past Integer.MAX_VALUE the counter wraps to a negative number, which is reset to 1 so
        // the comparisons in the stop and pause callbacks stay meaningful.
        ++startedCount;
        if (startedCount < 0) {
            startedCount = 1;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++stoppedCount;
        if (stoppedCount < 0) {
            stoppedCount = 1;
        }
        // Returns while started activities remain. For example, after two starts the first stop (1
        // < 2) returns and the second (2) records "Stop" and marks the app closed. Counts never
        // reset, so lifetime totals are compared.
        if (stoppedCount < startedCount) {
            return;
        }
        lifecycleState = "Stop";

        if (!UserPrefs.getPref("preferences_app_state", "").equals("closed")) {
            UserPrefs.savePref("preferences_app_state", "closed");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        lifecycleState = "Pause";
        ++pausedCount;
        if (pausedCount < 0) {
            pausedCount = 1;
        }
        // Same rule as for stops: only a pause that brings the total up to the start total can
        // mark the app closed, and only when transitioning is false.
        if (pausedCount < startedCount) {
            return;
        }
        if (!transitioning && !UserPrefs.getPref("preferences_app_state", "").equals("closed")) {
            UserPrefs.savePref("preferences_app_state", "closed");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        transitioning = false;
        lifecycleState = "Resume";

        // The first resume of any activity other than the splash screen starts the session,
        // opening the database and sounds; the splash screen alone never triggers it.
        if (!sessionStarted && !(activity instanceof SplashActivity)) {
            sessionStarted = true;
            startSession();
        }
        // Every resume marks the app open again, replacing a "closed" written by an earlier pause
        // or stop.
        UserPrefs.savePref("preferences_app_state", "open");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        appClosed = false;
        lifecycleState = "Destroy";
    }

    @Override
    public synchronized void onCreate() {
        super.onCreate();
        // Set before anything else so that getContext, getManager and the string helpers work for
        // code that runs afterwards.
        instance = this;

        // Sends uncaught crashes to CrashActivity, with at least 2000 ms required between two
        // handled crashes.
        CaocConfig.Builder builder = CaocConfig.Builder.create();
        builder.minTimeBetweenCrashesMs(2000);
        builder.errorActivity(CrashActivity.class);
        builder.apply();

        registerActivityLifecycleCallbacks(this);

        // Screen-off broadcasts mark the app closed through ScreenOffReceiver below.
        registerReceiver(new ScreenOffReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));

        // Builds the cipher key
        CharBuilder xPass = new CharBuilder();
        xPass.appendDigit7();
        xPass.appendLowerY();
        xPass.appendUpperU();
        xPass.appendUpperW();
        xPass.appendUpperM();
        xPass.appendDigit5();
        xPass.appendLowerC();
        xPass.appendLowerI();
        xPass.appendLowerI();
        xPass.appendUpperK();
        xPass.appendLowerL();
        xPass.appendDigit2();
        xPass.appendUpperT();
        xPass.appendDigit1();
        xPass.appendPercent();
        xPass.appendDigit9();
        xPass.appendLowerQ();
        xPass.appendOpenBracket();
        xPass.appendLowerC();
        xPass.appendAmpersand();
        xPass.appendDot();
        xPass.appendDigit2();
        xPass.appendOpenBracket();
        xPass.appendAmpersand();
        xPass.appendCloseBracket();
        xPass.appendColon();
        xPass.appendLowerL();
        xPass.appendUpperT();
        xPass.appendUpperU();
        xPass.appendBackslash();
        xPass.appendDigit1();
        xPass.appendPlus();
        xPass.appendPlus();
        xPass.appendDigit0();
        xPass.appendAsterisk();
        xPass.appendAsterisk();
        xPass.appendLowerB();
        xPass.appendUpperW();
        xPass.appendOpenBracket();
        xPass.appendLowerW();
        xPass.appendLowerA();
        xPass.appendOpenBracket();
        xPass.appendLowerQ();
        xPass.appendUpperU();
        xPass.appendLowerY();
        xPass.appendLowerH();
        xPass.appendUpperK();
        xPass.appendUpperM();
        xPass.appendUpperW();
        xPass.appendLowerA();
        xPass.appendLowerB();
        xPass.appendPipe();
        xPass.appendAmpersand();
        xPass.appendUpperP();
        xPass.appendLowerX();
        xPass.appendAmpersand();
        xPass.appendLowerB();
        xPass.appendLowerR();
        xPass.appendAmpersand();
        xPass.appendLowerB();
        xPass.appendLowerY();
        xPass.appendLowerQ();
        xPass.appendPercent();
        xPass.appendSemicolon();
        xPass.appendLowerA();
        xPass.appendLowerR();
        xPass.appendLowerF();
        xPass.appendLowerC();
        xPass.appendLowerF();
        xPass.appendDigit9();
        xPass.appendPercent();
        xPass.appendAsterisk();
        xPass.appendLowerH();
        xPass.appendLowerP();
        xPass.appendUpperJ();
        xPass.appendUpperL();
        xPass.appendUpperT();
        xPass.appendLowerT();
        xPass.appendLowerW();
        xPass.appendDollar();
        xPass.appendBackslash();
        xPass.appendLowerX();
        xPass.appendQuote();
        xPass.appendOpenBracket();
        xPass.appendQuote();
        xPass.appendSpace();
        xPass.appendDollar();
        xPass.appendQuote();
        xPass.appendSpaceDoubled();
        xPass.appendOpenBracket();
        xPass.appendAsterisk();
        xPass.appendLowerZ();
        xPass.appendLowerS();
        xPass.appendLowerY();
        xPass.appendUpperZ();
        xPass.appendUpperA();
        // The key is the appends above joined in order, so adding, removing or reordering any of
        // them changes the key given to XorCipher.
        XorCipher.setKey(xPass.toString());
        UserPrefs.saveOriginalLocale(instance);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Acts only when the last lifecycle callback was a stop, that is, when no activity is in
        // the foreground; memory trims at other times leave the state alone.
        if (lifecycleState.equals("Stop")) {
            appClosed = true;
            Log.e("onTrimMemory", "App close");
            UserPrefs.savePref("preferences_app_state", "closed");
        }
    }

    /**
     * Registered in onCreate; treats the screen turning off as closing the app, whatever the
     * lifecycle state.
     */
    class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            appClosed = true;
            Log.e("onTrimMemory", "App close");
            UserPrefs.savePref("preferences_app_state", "closed");
        }
    }
}
