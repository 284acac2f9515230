/*
 * Syncs the signed-in user's profile and stats with the server on an AsyncTask and writes the
 * reply into UserPrefs and StatsStore. doInBackground turns optional name, email and password
 * inputs into a performSync call. performSync asks API.sync only when the stored user id is not
 * -1000 and passes the reply to saveSyncResult, and onPostExecute hands the flag and reply to the
 * Callback. A cancellable spinner wraps the run only when showProgress is set, and the static
 * inSync flag is true while performSync runs.
 */
package com.synotor.trueorfalse.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.api.API;
import com.synotor.trueorfalse.api.sync.SyncObject;
import com.synotor.trueorfalse.data.StatsStore;
import com.synotor.trueorfalse.data.UserPrefs;

public class SyncTask extends AsyncTask<String,Integer,Object[]>
{
    private ProgressDialog progressDialog;
    /**
     * When false, showDialog and dismissDialog return at once, so no dialog is ever built or
     * touched.
     */
    private boolean showProgress = false;
    private SyncTask.Callback callback = null;
    /**
     * Static, so it is shared by every SyncTask and readable from any class; performSync sets it
     * before the request and clears it after the save.
     */
    public static boolean inSync = false;

    public SyncTask (Callback callback) {
        this(callback,false);
    }

    public SyncTask (Callback callback, boolean showProgress) {
        this.callback = callback;
        this.showProgress = showProgress;
    }

    /**
     * Returns true only when the reply is non-null, carries the success code and data, every
     * non-null profile field is written and the data has an id whose stats and ids are stored
     * without an exception.
     */
    public static boolean saveSyncResult (SyncObject syncObject) {
        boolean success = false;
        if (syncObject != null && syncObject.getErrorCode() == API.ERROR_CODE.SUCCESS.value() && syncObject.getData() != null) {
            try { //save profile fields
                // Null fields leave the stored values as they are, so a partial reply updates only
                // what it carries.
                if (syncObject.getData().getName() != null) { UserPrefs.setUserName(syncObject.getData().getName()); }
                if (syncObject.getData().getIsPremium() != null) { UserPrefs.setPremiumYesNo(syncObject.getData().getIsPremium()); }
                if (syncObject.getData().getAvatar() != null) { UserPrefs.setUserPhoto(syncObject.getData().getAvatar()); }
                if (syncObject.getData().getEmail() != null) { UserPrefs.setUserEmail(syncObject.getData().getEmail()); }
                if (syncObject.getData().getPassword() != null) { UserPrefs.setUserPassword(syncObject.getData().getPassword()); }
                success = true;
            }
            catch (Exception e) { e.printStackTrace(); }

            if (success) try {
                // Runs after the profile fields are saved, so a reply without an id still writes
                // them before the logout and the false result.
                if ( syncObject.getData().getId() == null) {
                    UserPrefs.logout();
                    success = false;
                }
                else {
                    // Server stats are applied before the temporary stats are reset, and then the
                    // id is stored; the Facebook id is written even when null.
                    StatsStore.applySyncStats(syncObject.getData().getStats());
                    StatsStore.resetTempStats();
                    UserPrefs.setUserId(syncObject.getData().getId());

                    UserPrefs.setFacebookId(syncObject.getData().getFacebookId());
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // Writes done before the exception stay in place; only the result turns false.
                success = false;
            }
        }
        return success;
    }

    /**
     * Unlike SignUpTask, the callback is kept after reporting; a null callback makes this a no-op.
     */
    private void notifyCallback (boolean success, SyncObject syncObject) {
        if (callback != null) {
            try { callback.onResult(success,syncObject); }
            catch (Exception e) { e.printStackTrace(); }
        }
    }

    private void dismissDialog () {
        if (!showProgress) return;
        if (progressDialog != null) {
            try { progressDialog.dismiss(); }
            catch (Exception e) { e.printStackTrace(); }
        }
        progressDialog = null;
    }

    private void showDialog() {
        if (!showProgress) return;
        dismissDialog();
        try {
            if (progressDialog == null) {
                // callback must supply a Context and an Activity here; any failure is swallowed by
                // the catch below and leaves the task running with no spinner.
                progressDialog = new ProgressDialog(callback.getContext());
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel (DialogInterface dialog) {
                        // The failure is the only result: the cleared callback stops onCancelled
                        // from reporting again.
                        cancel(true);
                        notifyCallback(false,null);
                        callback = null;
                    }
                });
            }
            // Same focus handling as in SignUpTask: the system UI flags are copied while the
            // window is unfocusable, then focus is allowed.
            progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            progressDialog.show();
            progressDialog.getWindow().getDecorView().setSystemUiVisibility(callback.getActivity().getWindow().getDecorView().getSystemUiVisibility());
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.simple_progressdialog);
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    protected Object[] doInBackground(String ... inputs)
    {
        // Each input is optional. execute() with no arguments syncs with all three null, and an
        // empty password becomes null, so ("n", "e", "") gives name n, email e and password null.
        String name = null; if (inputs.length > 0) name = inputs[0];
        String email = null; if (inputs.length > 1) email = inputs[1];
        String password = null; if (inputs.length > 2) password = inputs[2];
        if (password != null && password.equals("")) password = null;
        return performSync(name,email,password);
    }

    @Override
    protected void onPostExecute(Object[] result) {
        dismissDialog();
        // performSync always builds a Boolean at index 0 and a SyncObject or null at index 1, so
        // these casts hold.
        notifyCallback((Boolean)result[0], (SyncObject)result[1]);
    }

    /**
     * Runs on the calling thread and uses no dialog or callback. It returns {success, reply}, or
     * {false, null} without any request when the stored user id is -1000.
     */
    public Object[] performSync (String name, String email, String password)
    {
        boolean success = false;
        SyncObject syncOutput = null;
        inSync = true;

        if ( UserPrefs.getUserId() != -1000 ) {
            syncOutput = API.sync(name,email,password);
            // Success needs both a successful reply and a local save, since saveSyncResult returns
            // false for a null or failed reply.
            success = saveSyncResult(syncOutput);
        }

        inSync = false;

        return new Object[] { success , syncOutput  };
    }

    @Override
    protected void onCancelled () {
        dismissDialog();
        notifyCallback(false,null);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showDialog();
    }




    /*
     * CALLBACK
     */

    public interface Callback {
        /**
         * getContext builds the spinner, getActivity supplies the system UI flags to copy, and
         * onResult receives each outcome; SignUpTask uses the same interface.
         */
        Context getContext();
        Activity getActivity();
        void onResult (boolean success, SyncObject syncOutput);
    }
}
