package com.synotor.trueorfalse.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

public class ProgressDialogManager {
    static MessageDialog dialog;
    static int buttonCount = 2;
    public static boolean failed;
    static int retryCount;

    public static void hideDialog() {
        hideDialog(false);
    }

    /**
     * When dismissNow is true the dialog is dismissed, otherwise cancelled; either way the shared
     * reference is cleared only if that call does not throw.
     */
    public static void hideDialog(boolean dismissNow) {
        if (dialog != null) {
            try {
                if (dismissNow) {
                    dialog.dismiss();
                } else {
                    dialog.cancel();
                }
                dialog = null;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    // Tries again every two seconds, giving up after a few attempts
    private static void showWithRetry(Activity activity) {
        // The counter is shared across attempts and reset only by show, so the limit counts every
        // retry since the last failed show.
        ++retryCount;
        // Each attempt runs two seconds later on the calling thread's looper, so this must be
        // called from a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // A dialog hidden or replaced meanwhile is shown instead of the one that
                    // failed; if none is left, nothing happens.
                    if (dialog != null) {
                        dialog.showInActivity(activity);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // A failing attempt schedules another until the counter reaches four, so a
                    // failed show leads to at most four delayed attempts.
                    if (retryCount < 4) {
                        showWithRetry(activity);
                    } else {
                        failed = true;
                    }
                }
            }
        }, 2000);
    }

    public static void setDismissListener(View.OnClickListener listener) {
        if (dialog != null) {
            dialog.setDismissListener(listener);
        }
    }

    public static void addButton(String txt, View.OnClickListener listener, int id) {
        if (dialog != null) {
            dialog.addButton(txt, listener, id);
        }
    }

    public static void setTitleAndMessage(String title, String message) {
        if (dialog != null) {
            dialog.setTitleText(title);
            dialog.setMessage(message);
        }
    }

    /**
     * Any previous dialog is closed first, so only one dialog is tracked at a time. The button count
     * is 1 for singleButton and 2 otherwise.
     */
    public static void show(Activity activity, boolean singleButton) {
        if (dialog != null) {
            hideDialog();
        }
        // A null activity leaves no dialog at all, so the setters become no-ops.
        if (activity == null) {
            return;
        }
        buttonCount = singleButton ? 1 : 2;
        dialog = new MessageDialog(activity, buttonCount);
        try {
            dialog.showInActivity(activity);
        } catch (Exception ex) {
            ex.printStackTrace();
            retryCount = 0;
            showWithRetry(activity);
        }
    }
}
