/*
 * Fetches one user's sync data by id on a worker thread behind a non-cancelable progress dialog
 * and hands the result, or null, to a UserLoadListener. onPreExecute shows the dialog on the
 * listener's activity; onPostExecute and onCancelled both go through notifyListener, which
 * dismisses the dialog first and then calls the listener at most once.
 */
package com.synotor.trueorfalse.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.api.API;
import com.synotor.trueorfalse.api.sync.SyncObject;

public class UserLoadTask extends AsyncTask<Void, Void, SyncObject> {

    public interface UserLoadListener {
        public Activity getActivity();
        public void onUserLoaded(SyncObject user);
    }

    /**
     * Fixed at construction and passed unchanged to API.getUser.
     */
    final long userId;
    private ProgressDialog progressDialog;
    UserLoadListener listener;

    public UserLoadTask(UserLoadListener listener, long userId) {
        this.userId = userId;
        this.listener = listener;
    }

    /**
     * The listener is cleared after the first call, so a later onCancelled cannot deliver a second
     * result; its exceptions are logged only.
     */
    private void notifyListener(SyncObject user) {
        dismissDialog();
        if (listener != null) {
            try {
                listener.onUserLoaded(user);
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener = null;
        }
    }

    private void dismissDialog(){
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

    private void showDialog() {
        dismissDialog();
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(listener.getActivity());
                progressDialog.setIndeterminate(true);
                // Not cancelable, so the user cannot dismiss it; it stays until the task finishes
                // or is cancelled in code.
                progressDialog.setCancelable(false);
            }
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
    protected SyncObject doInBackground(Void... ignored) {
        return API.getUser(userId);
    }

    @Override
    protected void onPostExecute(SyncObject user) {
        notifyListener(user);
    }

    @Override
    protected void onCancelled() {
        // Cancellation reports null, the same value a null API result would deliver.
        notifyListener(null);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showDialog();
    }
}
