/*
 * Shows an indeterminate progress dialog over an activity for the length of one AsyncTask run.
 * doInBackground does no work and returns null, so the dialog is dismissed in onPostExecute, or in
 * onCancelled, as soon as the worker step ends.
 */
package com.synotor.trueorfalse.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.data.UserPrefs;

/**
 * Shows a spinner while the logout runs (its caller logs out once, on the main thread).
 */
public class SpinnerTask extends AsyncTask<String, Integer, String> {
    private final ProgressDialog progressDialog;

    private Activity activity;

    /**
     * The dialog is built here from the activity, so the task must be created while that activity
     * is alive.
     */
    public SpinnerTask(Activity activity) {
        this.activity = activity;
        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

    }

    @Override
    protected String doInBackground(String... params) {
        return null;
    }

    @Override
    protected void onPostExecute(final String result) {
        try {
            if (progressDialog != null) progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled() {
        try {
            if (progressDialog != null) progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressDialog != null) {
            try {
                // Not focusable while shown so the activity's system UI visibility can be copied
                // onto the dialog, then focus is restored.
                progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                progressDialog.show();
                progressDialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setContentView(R.layout.simple_progressdialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The activity field is cleared once it has been used here; no later step reads it.
            activity = null;
        }
    }
}
