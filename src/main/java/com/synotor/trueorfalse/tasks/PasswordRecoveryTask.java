/*
 * Sends a password-recovery request for one email address on a worker thread while a cancelable
 * progress dialog is shown, and hands one error code to the listener. A null result, a cancel from
 * the dialog and onCancelled are all reported as GENERAL_ERROR, so the listener gets at most one
 * code and never null.
 */
package com.synotor.trueorfalse.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.api.API;

public class PasswordRecoveryTask extends AsyncTask<String, Integer, API.ERROR_CODE> {

    /**
     * Supplies the context for the dialog and the activity whose system UI visibility it copies,
     * and receives the result.
     */
    public interface PasswordRecoveryListener {
        Context getContext();

        Activity getActivity();

        void onResult(API.ERROR_CODE errorCode);
    }

    private PasswordRecoveryListener listener;
    private ProgressDialog progressDialog;

    public PasswordRecoveryTask(PasswordRecoveryListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the listener after the first call, so a dialog cancel followed by onCancelled
     * delivers only one result; an exception from the listener is logged, not rethrown.
     */
    private void notifyListener(API.ERROR_CODE errorCode) {
        if (listener != null) {
            try {
                listener.onResult(errorCode);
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
                        notifyListener(API.ERROR_CODE.GENERAL_ERROR);
                    }
                });
            }
            // Not focusable while shown so the activity's system UI visibility can be copied onto
            // the dialog, then focus is restored.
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

    @Override
    protected API.ERROR_CODE doInBackground(String... email) {
        // Only the first argument is read, as the email address.
        return API.recoverPassword(email[0]);
    }

    @Override
    protected void onPostExecute(API.ERROR_CODE errorCode) {
        dismissDialog();
        notifyListener(errorCode == null ? API.ERROR_CODE.GENERAL_ERROR : errorCode);
    }

    @Override
    protected void onCancelled() {
        dismissDialog();
        notifyListener(API.ERROR_CODE.GENERAL_ERROR);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showDialog();
    }
}
