// Stand-in for CustomActivityOnCrash (an archive needing appcompat): only the members this project calls.
package cat.ereza.customactivityoncrash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Log;

import cat.ereza.customactivityoncrash.config.CaocConfig;

/**
 * An uncaught-exception handler that opens the configured error screen in a new task, unless it
 * opened it less than minTimeBetweenCrashesMs ago: then, as when it has no context or
 * no error screen, the crash goes to the handler that was there before.
 */
public final class CustomActivityOnCrash {
    private static final String TAG = "CustomActivityOnCrash";
    private static final String PREFS = "custom_activity_on_crash";
    private static final String LAST_CRASH = "last_crash_timestamp";

    private static volatile CaocConfig config = new CaocConfig();
    private static Thread.UncaughtExceptionHandler previous;
    private static boolean installed;

    private CustomActivityOnCrash() {
    }

    public static CaocConfig getConfig() {
        return config;
    }

    /** Keeps the config (CaocConfig.Builder's apply) and installs the handler. */
    public static void setConfig(CaocConfig newConfig) {
        config = newConfig;
        installHandler();
    }

    /** Starts the intent as a new task, clearing the old one, and finishes the activity. */
    public static void restartApplicationWithIntent(Activity activity, Intent intent, CaocConfig config) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // The process lives on here; the library also kills it after finishing.
        activity.finish();
    }

    private static synchronized void installHandler() {
        if (installed)
            return;
        installed = true;
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(CustomActivityOnCrash::onCrash);
    }

    private static void onCrash(Thread thread, Throwable error) {
        // The app context, as the library finds it itself (no caller hands one in).
        Context context = android.app.ActivityThread.currentApplication();
        CaocConfig current = config;
        if (context == null || current.getErrorActivityClass() == null) {
            Log.e(TAG, "No app context or error screen: passing the crash on", error);
            handOn(thread, error);
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long last = prefs.getLong(LAST_CRASH, 0L);
        if (last > 0 && now >= last && now - last < current.getMinTimeBetweenCrashesMs()) {
            Log.e(TAG, "Crashed again within " + current.getMinTimeBetweenCrashesMs() + " ms: passing the crash on", error);
            handOn(thread, error);
            return;
        }
        // Only a crash that opens the error screen starts the time again, as in the library.
        prefs.edit().putLong(LAST_CRASH, now).commit();
        Log.e(TAG, "App crashed; opening " + current.getErrorActivityClass().getName(), error);
        // Unlike the library, no stack trace or config travels in the intent's extras.
        context.startActivity(new Intent(context, current.getErrorActivityClass())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The crashed process cannot go on; the error screen's task starts in a fresh one.
        Process.killProcess(Process.myPid());
    }

    private static void handOn(Thread thread, Throwable error) {
        if (previous != null)
            previous.uncaughtException(thread, error);
    }
}
