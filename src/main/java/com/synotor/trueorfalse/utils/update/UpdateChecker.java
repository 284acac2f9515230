package com.synotor.trueorfalse.utils.update;

import android.os.AsyncTask;

import com.synotor.trueorfalse.BuildConfig;
import com.synotor.trueorfalse.data.UserPrefs;

import java.util.Calendar;

/**
 * Asks the app store for the newest version code of the app and reports, exactly once, whether it
 * is newer than the running one.
 */
public class UpdateChecker extends AsyncTask<Void, Void, Boolean> {

    /**
     * Holds the next allowed check time in epoch milliseconds. 0 means no check has run yet.
     */
    private static final String NEXT_CHECK_PREF = "user_prefs_next_app_update";

    /**
     * Set by the owner when it starts a check, so one process starts at most one check.
     */
    public static boolean checkStarted = false;

    private UpdateListener listener;

    public interface UpdateListener {
        void onAppUpdateResult(boolean newVersion);
    }

    public UpdateChecker(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * True when no check has run yet or the next check time (5 days after the last one) has
     * passed. Unlike QuestionSyncTask.shouldCheckForUpdate it has no side effect: the task itself
     * moves the time on.
     */
    public static boolean isCheckDue() {
        try {
            long nextTime = UserPrefs.getPref(NEXT_CHECK_PREF, 0L);
            // If reading the preference throws, the check is treated as not due.
            return nextTime == 0L || Calendar.getInstance().getTimeInMillis() > nextTime;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The listener is cleared before the call, so whichever of onPostExecute or onCancelled comes
     * second reports nothing.
     */
    private void notifyListener(boolean newVersion) {
        if (listener != null) {
            UpdateListener l = listener;
            listener = null;
            try {
                // An exception thrown by the listener is logged and swallowed.
                l.onAppUpdateResult(newVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... ignored) {
        try {
            // The next check time is saved only after the lookup returns. If the lookup throws,
            // the time stays where it was, the check stays due and false is reported.
            int latest = StoreLookup.latestVersionCode();
            Calendar next = Calendar.getInstance();
            // For example, a check that runs now sets the next one to now plus 5 × 86,400,000 ms.
            next.add(Calendar.DATE, 5);
            UserPrefs.savePref(NEXT_CHECK_PREF, next.getTimeInMillis());
            return latest > BuildConfig.VERSION_CODE;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean newVersion) {
        // A null result counts as no new version.
        notifyListener(newVersion != null && newVersion);
    }

    @Override
    protected void onCancelled() {
        notifyListener(false);
    }
}
