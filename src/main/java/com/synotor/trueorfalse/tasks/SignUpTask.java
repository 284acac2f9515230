/*
 * Runs an account sign-up as an Android AsyncTask. onPreExecute shows a cancellable spinner.
 * doInBackground sends the three string inputs to API.signUp and stores the reply through
 * SyncTask.saveSyncResult. onPostExecute turns the reply's error code into either a success report
 * or an error dialog. The SyncTask.Callback passed to the constructor supplies the Context and
 * Activity for both dialogs and receives at most one result, whether the run succeeds, fails or
 * the user cancels the spinner.
 */
package com.synotor.trueorfalse.tasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;

import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.api.API;
import com.synotor.trueorfalse.api.sync.SyncObject;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.dialog.ProgressDialogManager;
import com.synotor.trueorfalse.utils.SoundManager;
import com.synotor.wmanalytics.WMAnalyticsManager;

public class SignUpTask extends AsyncTask<String,Integer,SyncObject>
{
    /**
     * The spinner shown from onPreExecute until a result or cancellation arrives; it is null
     * whenever no spinner is up.
     */
    private ProgressDialog progressDialog;
    private SyncTask.Callback callback;

    public SignUpTask (SyncTask.Callback callback) {
        this.callback = callback;
    }

    /**
     * Reports once: the callback is set to null after the call, even when onResult throws, so a
     * later deliver from onCancelled or the error dialog does nothing.
     */
    private void deliver (boolean success, SyncObject syncOutput) {
        if (callback != null) {
            try { callback.onResult(success,syncOutput); }
            catch (Exception e) { e.printStackTrace(); }
            callback = null;
        }
    }

    private void dismissDialog () {
        if (progressDialog != null) {
            try { progressDialog.dismiss(); }
            catch (Exception e) { e.printStackTrace(); }
        }
        progressDialog = null;
    }

    private void showDialog() {
        // dismissDialog always leaves progressDialog null, so the block below builds a fresh
        // dialog on every call.
        dismissDialog();
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(callback.getContext());
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel (DialogInterface dialog) {
                        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute,
                        // and clearing the callback here turns the deliver in onCancelled into a
                        // no-op, so this failure is the only report.
                        cancel(true);
                        callback.onResult(false,null);
                        callback = null;
                    }
                });
            }
            // The window stays unfocusable while it is shown, so it copies the activity's system
            // UI visibility flags before it takes focus; focus is given back two lines later.
            progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            progressDialog.show();
            progressDialog.getWindow().getDecorView().setSystemUiVisibility(callback.getActivity().getWindow().getDecorView().getSystemUiVisibility());
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // The transparent background and custom layout, applied after show, replace the stock
            // progress dialog look; any exception leaves the task running with no spinner.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.simple_progressdialog);
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Copies the email and password the user typed into the reply data so that saveSyncResult
     * writes them to UserPrefs as well. On null data only the save runs, and saveSyncResult
     * returns false for a null or failed reply without writing anything.
     */
    private SyncObject storeAccount (SyncObject syncObject, String email, String password) {
        if (syncObject != null && syncObject.getData() != null) {
            syncObject.getData().setEmail(email);
            syncObject.getData().setPassword(password);
        }
        SyncTask.saveSyncResult(syncObject);
        return syncObject;
    }

    @Override
    protected SyncObject doInBackground(String ... inputs) {
        // inputs needs at least three strings, or an ArrayIndexOutOfBoundsException follows; the
        // first goes only to API.signUp, while the second and third are also stored as email and
        // password.
        SyncObject syncObject = API.signUp(inputs[0], inputs[1], inputs[2]);
        storeAccount(syncObject,inputs[1],inputs[2]);
        return syncObject;
    }

    @Override
    protected void onPostExecute(SyncObject syncOutput) {
        dismissDialog();

        // A null reply counts as GENERAL_ERROR and a reply with a null error code stays SUCCESS;
        // any other code is mapped by getType, and a getType that throws also gives GENERAL_ERROR.
        API.ERROR_CODE errorType = API.ERROR_CODE.SUCCESS;
        if (syncOutput == null || syncOutput.getErrorCode() != null) {
            try {
                if (syncOutput == null) errorType = API.ERROR_CODE.GENERAL_ERROR;
                else errorType = API.ERROR_CODE.getType( syncOutput.getErrorCode() );
            }
            catch (Exception e) {
                e.printStackTrace();
                errorType = API.ERROR_CODE.GENERAL_ERROR;
            }
        }

        // Logged before any branch returns, so every finished run records the log-in method Normal
        // with its success flag.
        WMAnalyticsManager.Companion.logLogInWithMethod("Normal", errorType == API.ERROR_CODE.SUCCESS, null );

        String errMsg = "";
        switch (errorType) {
            case SUCCESS:
                deliver(true, syncOutput);
                return;
            // Only an existing account gets its own message; every other code shows the
            // maintenance text while API.isOnMaintenance is set and the general error otherwise.
            case ACCOUNT_EXISTS:
                errMsg = App.getTextById(R.string.emailAlreadyExists);
                break;
            default:
                errMsg = App.getTextById(API.isOnMaintenance ? R.string.underMaintainance : R.string.generalError);
                break;
        }
        // On failure the callback is called only when the user taps OK, so until then it must stay
        // set.
        ProgressDialogManager.show(callback.getActivity(), true);
        ProgressDialogManager.setTitleAndMessage(App.getLocalizedString(R.string.error), errMsg);
        ProgressDialogManager.addButton(App.getTextById(R.string.ok), new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                ProgressDialogManager.hideDialog();
                // prepare has an empty body; the call only ensures SoundManager's static setup has
                // run.
                SoundManager.prepare();
                deliver(false, null);
            }
        }, 1);

    }

    @Override
    protected void onCancelled () {
        // After the spinner's cancel handler the callback is already null, so this reports nothing
        // more.
        dismissDialog();
        deliver(false,null);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the spinner is up before the request
        // starts.
        showDialog();
    }
}
