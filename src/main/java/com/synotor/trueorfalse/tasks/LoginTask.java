/*
 * Runs a login request on a worker thread while a progress dialog is shown, stores the returned
 * sync data with the entered credentials, and reports the outcome once to a SyncTask.Callback.
 * onPreExecute shows the dialog from the callback's context, doInBackground calls API.login and
 * saves the result, and onPostExecute maps it to an error code. Success goes straight to the
 * callback; any failure shows an error dialog and reports false only after the user taps OK.
 * Cancelling the progress dialog cancels the task and reports false.
 */
package com.synotor.trueorfalse.tasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;

import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.api.API;
import com.synotor.trueorfalse.api.sync.SyncObject;
import com.synotor.trueorfalse.dialog.ProgressDialogManager;
import com.synotor.trueorfalse.utils.SoundManager;
import com.synotor.trueorfalse.supers.App;
import com.synotor.wmanalytics.WMAnalyticsManager;

public class LoginTask extends AsyncTask<String, Integer, SyncObject> {

    /**
     * Cleared after the first notification, so whichever of success, OK tap, dialog cancel or
     * onCancelled comes first is the only result delivered.
     */
    private SyncTask.Callback listener;
    private ProgressDialog progressDialog;

    public LoginTask(SyncTask.Callback callback) {
        this.listener = callback;
    }

    private void notifyListener(boolean success, SyncObject login) {
        if (listener != null) {
            try {
                listener.onResult(success, login);
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener = null;
        }
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        progressDialog = null;
    }

    private void showDialog() {
        dismissDialog();
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(listener.getContext());
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                        notifyListener(false, null);
                    }
                });
            }
            // The window is non-focusable while shown so the activity's system UI visibility can
            // be copied onto it before focus is restored, keeping the dialog from changing the
            // activity's fullscreen state.
            progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            progressDialog.show();
            progressDialog.getWindow().getDecorView().setSystemUiVisibility(listener.getActivity().getWindow().getDecorView().getSystemUiVisibility());
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.simple_progressdialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Credentials are attached only when the response carries data, but the result, even null, is
     * passed to saveSyncResult in every case.
     */
    private SyncObject saveCredentials(SyncObject so, String email, String password) {
        if (so != null && so.getData() != null) {
            so.getData().setEmail(email);
            so.getData().setPassword(password);
        }
        SyncTask.saveSyncResult(so);
        return so;
    }

    @Override
    protected SyncObject doInBackground(String... info) {
        // info holds email and password first; the third and fourth arguments are optional and
        // default to empty strings.
        SyncObject ret = API.login(info[0], info[1], info.length > 2 ? info[2] : "", info.length > 3 ? info[3] : "");
        return saveCredentials(ret, info[0], info[1]);
    }

    @Override
    protected void onPostExecute(final SyncObject result) {
        dismissDialog();

        API.ERROR_CODE errorCode = API.ERROR_CODE.SUCCESS;
        // A null result or any error code counts as failure; if mapping the code throws,
        // GENERAL_ERROR is used.
        if (result == null || result.getErrorCode() != null) {
            try {
                if (result == null) {
                    errorCode = API.ERROR_CODE.GENERAL_ERROR;
                } else {
                    //Read the code type according to the error code.
                    errorCode = API.ERROR_CODE.getType(result.getErrorCode());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                errorCode = API.ERROR_CODE.GENERAL_ERROR;
            }
        }

        WMAnalyticsManager.Companion.logLogInWithMethod("Normal", errorCode == API.ERROR_CODE.SUCCESS, null);

        String text = null;
        switch (errorCode) {
            case SUCCESS:
                notifyListener(true, result);
                return;
            case LOGIN_DATA_INVALID:
                text = App.getTextById(R.string.loginInvalid);
                break;
            default:
                // Every other code reads API.isOnMaintenance to choose between the maintenance and
                // the generic message.
                text = App.getTextById(API.isOnMaintenance ? R.string.underMaintainance : R.string.generalError);
                break;
        }

        // Only the SUCCESS branch notifies earlier, so the listener is still set here for the
        // activity lookup and the OK button.
        ProgressDialogManager.show(listener.getActivity(), true);

        ProgressDialogManager.setTitleAndMessage(App.getStringById(R.string.error), text);
        ProgressDialogManager.addButton(App.getTextById(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProgressDialogManager.hideDialog();
                SoundManager.prepare();
                notifyListener(false, null);
            }
        }, 1);
    }

    @Override
    protected void onCancelled() {
        // Runs after cancel instead of onPostExecute; if the dialog's cancel listener already
        // reported, notifyListener does nothing.
        dismissDialog();
        notifyListener(false, null);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showDialog();
    }
}
