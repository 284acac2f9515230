/*
 * Checks the remote question database version in the background and downloads a newer database,
 * reporting back through UpdateListener. startVersionCheck runs VersionCheckTask, which compares
 * API.version() with the stored online version and records updateAvailable and latestVersion. The
 * listener can then call startDatabaseUpdate, which runs DatabaseUpdateTask only when an update
 * was found; on success it saves the new version and reopens the app's manager, and after any
 * outcome it detaches. Two static flags stop a second check or update on any instance while one is
 * marked running. Each instance keeps a single task in currentTask, and starting another cancels
 * it.
 */
package com.synotor.trueorfalse.utils.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;

import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.api.API;
import com.synotor.trueorfalse.api.version.VersionData;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.supers.App;

import java.util.Calendar;

public class QuestionSyncTask {

    /**
     * Static, so the guard covers every QuestionSyncTask instance: a second instance cannot start a
     * check while one is running, until detach or a cancelled progress dialog clears it.
     */
    private static boolean versionCheckRunning = false;
    /**
     * Shared by all instances like versionCheckRunning; it is also reset by startVersionCheck.
     */
    private static boolean databaseUpdateRunning = false;
    private ProgressDialog progressDialog;
    private UpdateListener listener;
    private AsyncTask<String, Void, Boolean> currentTask;
    /**
     * Controls only the spinner for the version check and is passed on as showUI; the database
     * update always shows a spinner.
     */
    private boolean showProgress = false;
    private boolean updateAvailable = false;
    /**
     * Written by the version check on a background thread and read after a successful update to
     * store the new version.
     */
    private int latestVersion = 0;

    /**
     * A Utility to handle background version checks and background database updates.
     *
     * Used by calling startVersionCheck(), and then, if updateAvailable is true, startDatabaseUpdate().
     * Methods Listener.onVersionChecked and Listener.onDatabaseUpdated will notify the owner.
     *
     * This class detaches automatically after every database update.
     * Call detach if the owner sees fit - e.g always in onDestroy.
     */
    public QuestionSyncTask(UpdateListener listener, boolean showProgress) {
        this.listener = listener;
        this.showProgress = showProgress;
    }

    private void createProgressDialog() {
        // Any earlier spinner is dismissed before it is replaced, so at most one spinner is shown
        // per instance.
        dismissProgressDialog();
        // Without a listener there is no Context, so no dialog is created; callers then find
        // progressDialog null.
        if (listener == null) {
            return;
        }
        progressDialog = new ProgressDialog(listener.getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelling the dialog also cancels the running task, so the listener gets no
        // onVersionChecked or onDatabaseUpdated for it, and frees the shared flags for a later run.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                dismissProgressDialog();
                if (currentTask != null) {
                    try {
                        currentTask.cancel(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Both flags are cleared whichever task was running, so either start method can
                // run again.
                versionCheckRunning = false;
                databaseUpdateRunning = false;
            }
        });
    }

    public static boolean shouldCheckForUpdate() {
        // The key includes the language code, so each language has its own schedule; the default
        // of 0 means no check is scheduled yet.
        long nextTime = UserPrefs.getPref("user_prefs_next_update_" + UserPrefs.getLanguageCode(), 0L);
        long now = Calendar.getInstance().getTimeInMillis();
        // Return true if no time was set, or if now is past that time,
        // and in that case set the next check in 5 days.
        boolean shouldCheck = nextTime == 0L || now > nextTime;
        if (shouldCheck) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 5);
            UserPrefs.savePref("user_prefs_next_update_" + UserPrefs.getLanguageCode(), cal.getTimeInMillis());
        }
        return shouldCheck;
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                // Any exception from dismiss is printed and swallowed, so callers can call this at
                // any point.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /*
     * Call this if onVersionChecked returned true, to start the database update.
     */
    public void startDatabaseUpdate() {
        // Requires a finished version check that found a newer version; this field is false until
        // onPostExecute sets it.
        if (!updateAvailable) {
            return;
        }

        if (listener == null) {
            return;
        }

        if (databaseUpdateRunning) {
            return;
        }

        // The flag is set before the task is created, so a second call made before the task ends
        // returns above.
        databaseUpdateRunning = true;

        if (currentTask != null) {
            try {
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the replaced
                // task does not report to the listener.
                currentTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        currentTask = new DatabaseUpdateTask();
        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
     * Starts the version check; the listener's onVersionChecked is called when it finishes.
     */
    public void startVersionCheck() {
        if (listener == null) {
            return;
        }

        if (versionCheckRunning) {
            return;
        }

        versionCheckRunning = true;
        databaseUpdateRunning = false;
        // Clears the previous result, so an earlier true cannot let startDatabaseUpdate run while
        // this check is still in progress.
        updateAvailable = false;
        latestVersion = 0;

        if (currentTask != null) {
            try {
                currentTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        currentTask = new VersionCheckTask();
        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void detach() {
        // The listener has no setter, so after detach both start methods return early and this
        // instance cannot be used again.
        listener = null;
        dismissProgressDialog();
        if (currentTask != null) {
            try {
                currentTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        versionCheckRunning = false;
        databaseUpdateRunning = false;
        updateAvailable = false;
        latestVersion = 0;
    }

    public interface UpdateListener {
        Context getContext();
        void onDatabaseUpdated(boolean success);
        void onVersionChecked(boolean updateAvailable, boolean showUI);
    }

    private class VersionCheckTask extends AsyncTask<String, Void, Boolean> {

        @Override protected Boolean doInBackground(String... params) {
            boolean result = false;
            // Cancellation is checked only once, before the network call.
            if (!isCancelled()) {
                try {
                    int currentVersion = UserPrefs.getOnlineVersion();
                    VersionData data = API.version();
                    if (data != null) {
                        latestVersion = data.getVersion();
                        // For example, a stored version of 3 and a server version of 4 give true,
                        // while a server version of 3 gives false; a null response or an exception
                        // also gives false.
                        if (latestVersion > currentVersion) {
                            result = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override protected void onPostExecute(Boolean result) {
            dismissProgressDialog();
            // Reached only when the task was not cancelled; the result becomes the gate for
            // startDatabaseUpdate.
            updateAvailable = result;
            if (listener != null) {
                listener.onVersionChecked(updateAvailable, showProgress);
            }
        }

        @Override protected void onCancelled() {
            super.onCancelled();
            dismissProgressDialog();
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            if (!showProgress) {
                return;
            }
            createProgressDialog();
            if (progressDialog != null) {
                try {
                    progressDialog.show();
                    // The custom layout is set after show, because show runs ProgressDialog's
                    // onCreate, which installs its own layout; a layout set earlier would be
                    // replaced.
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    progressDialog.setContentView(R.layout.simple_progressdialog);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class DatabaseUpdateTask extends AsyncTask<String, Void, Boolean> {

        @Override protected Boolean doInBackground(String... params) {
            // Runs off the main thread and calls listener.getContext(), so it relies on the
            // listener still being set. The database file name is the base name followed by the
            // language code.
            return API.updateDatabase(listener.getContext().getDatabasePath("tqg_food_true_or_false" + UserPrefs.getLanguageCode()), this);
        }

        @Override protected void onPostExecute(Boolean result) {
            dismissProgressDialog();
            if (listener != null) {
                if (result) {
                    // Update local version in UserPrefs
                    UserPrefs.setOnlineVersion(latestVersion);
                    // Reset the app's manager
                    App.resetManager();
                    App.getManager().open();
                }
                try {
                    // An exception from the listener is printed and swallowed so that detach below
                    // still runs.
                    listener.onDatabaseUpdated(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs after success and after failure alike, clearing the shared flags and the
            // listener.
            detach();
        }

        @Override protected void onCancelled() {
            super.onCancelled();
            dismissProgressDialog();
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // Unlike the version check, this spinner ignores showProgress and is always shown when
            // a listener exists.
            createProgressDialog();
            if (progressDialog != null) {
                try {
                    progressDialog.show();
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    progressDialog.setContentView(R.layout.simple_progressdialog);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
