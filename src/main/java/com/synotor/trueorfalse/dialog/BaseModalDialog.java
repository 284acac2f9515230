/*
 * A modal dialog base that fades its content in when started and fades it out before it really
 * closes. Subclasses build their views in setupViews and react to the close in onDismissed.
 * cancel() starts the fade-out and unregisters from the host BaseActivity. When the fade-out ends,
 * a posted runnable notifies closeListener, installs a dismiss listener that calls onDismissed,
 * and only then runs the framework cancel. showInActivity shows the dialog with the activity's
 * system UI visibility and registers with the activity when it is a BaseActivity. dismiss() closes
 * at once, with no animation.
 */
package com.synotor.trueorfalse.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.supers.BaseActivity;
import android.view.animation.AnimationUtils;

public abstract class BaseModalDialog extends Dialog implements View.OnClickListener, Callback {

    protected View contentView;
    protected AnimationSet showAnimation;
    CloseListener closeListener;
    private BaseActivity host;
    private AnimationSet hideAnimation;
    /**
     * Set after the first onClose call and never reset, so closeListener hears about a close at
     * most once per dialog instance.
     */
    private boolean closeNotified = false;

    public BaseModalDialog(Context context) {
        super(context, R.style.modalDialogStyle);
        // requestFeature must run before any content is added, so it is done here, ahead of
        // onCreate and setupViews.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        // The back key closes the dialog through the animated cancel() below, but taps outside the
        // window do not.
        setCanceledOnTouchOutside(false);
        createAnimations(context);
    }

    private void createAnimations(Context context) {
        showAnimation = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.dialog_modal_fade_in);
        hideAnimation = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.dialog_modal_fade_out);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationRepeat(Animation animation) {
            }

            @Override public void onAnimationEnd(Animation animation) {
                onShowAnimationEnd();
            }

            @Override public void onAnimationStart(Animation animation) {
            }
        });
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationRepeat(Animation animation) {
            }

            @Override public void onAnimationEnd(Animation animation) {
                if (contentView != null) {
                    // Posted to the view's queue, so the real cancel runs after the animation
                    // callback has returned rather than inside it.
                    contentView.post(new Runnable() {
                        @Override public void run() {
                            if (closeListener != null && !closeNotified) {
                                closeListener.onClose();
                                closeNotified = true;
                            }
                            // The dismiss listener is installed only here, so onDismissed fires
                            // for the animated cancel path; a direct dismiss() made before any
                            // animated cancel does not reach onDismissed.
                            BaseModalDialog.super.setOnDismissListener(new OnDismissListener() {
                                @Override public void onDismiss(DialogInterface dialog) {
                                    onDismissed();
                                }
                            });
                            try {
                                // Calls the framework cancel directly, because this class's own
                                // cancel() would only start the fade-out again.
                                BaseModalDialog.super.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Only deals with closing the view layer, the dialog has not been actually cancelled yet, see
     * hideAnimation.onAnimationEnd.
     */
    @Override public void cancel() {
        if (contentView != null) {
            contentView.startAnimation(hideAnimation);
        }
        if (host != null) {
            // Unregisters as soon as the fade-out starts, not when the dialog is finally gone.
            host.removeListener(this);
        }
    }

    /**
     * Dismisses immediately and unregisters from the host activity.
     */
    @Override public void dismiss() {
        super.dismiss();
        if (host != null) {
            host.removeListener(this);
        }
    }

    protected abstract void onDismissed();

    public void showInActivity(Activity activity) {
        //need to set this flag when showing the dialog
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        //now update the dialogs system ui visibility to match the system ui visibility you want
        getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        //now clear the flag that was set earlier because setting the system ui visibility earlier prevents taps outside of the dialog window
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Registration happens only after the dialog is shown, and only for BaseActivity hosts;
        // for any other Activity, host stays null.
        if (activity != null && activity instanceof BaseActivity) {
            host = (BaseActivity) activity;
            host.addListener(this);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews runs first so that a subclass can assign contentView itself; the decor lookup
        // below is only a fallback.
        setupViews();
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        if (contentView == null) {
            contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        }
    }

    protected void onShowStarted() {
    }

    @Override public void onStart() {
        super.onStart();
        // The subclass hook runs before the fade-in begins, and onShowAnimationEnd runs after it
        // completes.
        onShowStarted();
        if (contentView != null) {
            contentView.startAnimation(showAnimation);
        }
    }

    @Override public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }

    protected void onShowAnimationEnd() {

    }

    protected abstract void setupViews();

    @Override public void onClick(View v) {
        // base clicks do nothing
    }

    /**
     * Called from the end of the fade-out, before the framework cancel and onDismissed.
     */
    public interface CloseListener {
        void onClose();
    }
}
