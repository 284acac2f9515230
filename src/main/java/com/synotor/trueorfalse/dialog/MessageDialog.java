/*
 * A full-screen message dialog with a title, a message and one or two buttons, whose text comes
 * from explicit strings or from string resource ids. The constructor and the setters store values;
 * onCreate (and onResult) inflate a layout chosen by buttonCount, and bindContent copies the
 * stored values into the views. Setters called after inflation also update the views directly. The
 * content fades in on start, and when accessibility is on, focus and events are sent to the
 * message text. cancel() fades out and then runs the framework cancel.
 */
package com.synotor.trueorfalse.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.supers.BaseActivity;
import android.view.animation.AnimationUtils;
import com.synotor.trueorfalse.utils.StringUtils;

public class MessageDialog extends Dialog implements Callback {

    View contentView;
    /**
     * More than 1 selects the two-button layout; adding a negative button raises it to 2.
     */
    private int buttonCount = 0;
    @StringRes private int messageResId = R.string.missingString;
    private String message = null;
    @StringRes private int titleResId = R.string.missingString;
    private String title = null;
    @StringRes private int positiveResId = R.string.missingString;
    /**
     * No code in this class changes this field, so it always stays missingString.
     */
    private int negativeResId = R.string.missingString;
    private BaseActivity host;
    private AnimationSet showAnimation, hideAnimation;
    private String positiveText = null;
    private String negativeText = null;
    private View.OnClickListener positiveListener = null, negativeListener = null;

    public MessageDialog(Context context, int buttonCount) {
        // A messageResId of 0 leads setMessageResId to store an empty message, and that empty
        // string then wins over the resource id in bindContent.
        this(context, buttonCount, 0);
    }

    public MessageDialog(Context context, int buttonCount, @StringRes int messageResId) {
        super(context, R.style.modalDialogStyleMatchParent);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Runs in the constructor, before the window is shown, together with the no-title request.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.buttonCount = buttonCount;
        setMessageResId(messageResId);
        // The back key and outside taps do nothing; the dialog closes only when code calls
        // cancel() or dismiss(), for example from a button listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        createAnimations(context);
    }

    private void setupLayout() {
        // The layout is chosen from buttonCount at this moment, so addButton(..., 2) called before
        // onCreate leads to the two-button layout being inflated.
        setContentView(getLayoutResId());
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Until this is set, setMessage and setTitleText only store their values and leave the
        // views alone.
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        bindContent();
    }

    private void createAnimations(Context context) {
        showAnimation = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.dialog_modal_fade_in);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationRepeat(Animation animation) {
            }

            @Override public void onAnimationEnd(Animation animation) {
                if (contentView != null) {
                    // Posted so that focus and the events are sent after the animation callback
                    // has returned.
                    contentView.post(new Runnable() {
                        @Override public void run() {
                            try {
                                if (StringUtils.isAccessibilityEnabled()) {
                                    // If popupTextView is absent, findViewById returns null and
                                    // the resulting NullPointerException is swallowed by the catch
                                    // below.
                                    contentView.findViewById(R.id.popupTextView).requestFocus();
                                    contentView.findViewById(R.id.popupTextView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                                    contentView.findViewById(R.id.popupTextView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                                    contentView.findViewById(R.id.popupTextView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
                                    contentView.findViewById(R.id.popupTextView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                                    contentView.findViewById(R.id.popupTextView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
                                    contentView.findViewById(R.id.popupTextView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                                }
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
        hideAnimation = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.dialog_modal_fade_out);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationRepeat(Animation animation) {
            }

            @Override public void onAnimationEnd(Animation animation) {
                if (contentView != null) {
                    contentView.post(new Runnable() {
                        @Override public void run() {
                            try {
                                // Calls the framework cancel, because this class's cancel() would
                                // only restart the fade-out.
                                MessageDialog.super.cancel();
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
     * Changes the text in the dialog to what has been set to this dialog.
     */
    private void bindContent() {
        // An explicit string takes priority over the resource id; after setMessageResId(0) the
        // stored "" is shown rather than a lookup of missingString.
        String message = this.message == null ? App.getStringById(messageResId) : this.message;
        ((TextView) findViewById(R.id.popupTextView)).setText(message);

        String title = this.title == null ? App.getStringById(titleResId) : this.title;
        ((TextView) findViewById(R.id.popupTitleLabelTextView)).setText(title);

        // popup_error names its single button popupButton, while the two-button layout uses
        // positiveActionButton.
        int buttonId = getLayoutResId() == R.layout.popup_error ? R.id.popupButton : R.id.positiveActionButton;
        String positive = this.positiveText == null ? App.getStringById(positiveResId) : this.positiveText;
        ((TextView) findViewById(buttonId)).setText(positive);

        // Because negativeResId is always missingString, the right side is always true, so the
        // button is hidden exactly when buttonCount is 0 or 1. For example, buttonCount 1 hides it
        // and 2 shows it.
        if (buttonCount <= 1 && (negativeText == null || negativeResId == R.string.missingString)) {
            // Single button and no complete negative label: hide the negative button.
            if (findViewById(R.id.negativeActionButton) != null) {
                (findViewById(R.id.negativeActionButton)).setVisibility(View.GONE);
            }
        } else {
            String negative = this.negativeText == null ? App.getStringById(negativeResId) : this.negativeText;
            ((TextView) findViewById(R.id.negativeActionButton)).setText(negative);
            // A negativeListener that was never set is null here, which leaves the button with no
            // click handler.
            findViewById(R.id.negativeActionButton).setOnClickListener(negativeListener);
            findViewById(R.id.negativeActionButton).setVisibility(View.VISIBLE);
        }
        // Likewise, if no positive button was added, the positive button has no handler.
        findViewById(buttonId).setOnClickListener(positiveListener);
    }

    @Override public void onResult() {
        // Rebuilds the whole layout from the stored fields, discarding any state held only in the
        // views.
        setupLayout();
    }

    /**
     * Only deals with closing the view layer, the dialog has not been actually cancelled yet, see
     * hideAnimation.onAnimationEnd.
     */
    @Override public void cancel() {
        // Without a contentView no fade-out starts, so the framework cancel at the end of
        // hideAnimation is never reached.
        if (contentView != null) {
            contentView.startAnimation(hideAnimation);
        }
        if (host != null) {
            host.removeListener(this);
        }
    }

    public int getLayoutResId() {
        // buttonCount 0 or 1 selects popup_error, and 2 or more selects popup_positive_negative.
        return buttonCount > 1 ? R.layout.popup_positive_negative : R.layout.popup_error;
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

    public MessageDialog setDismissListener(View.OnClickListener listener) {
        return this;
    }

    public MessageDialog setMessageResId(@StringRes int resId) {
        messageResId = resId;
        // The resolved text is stored in message, so from now on bindContent uses it rather than a
        // lookup of messageResId.
        setMessage(resId == 0 ? "" : App.getStringById(resId));
        return this;
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        // A null message is stored but not written to the view; bindContent then falls back to
        // messageResId.
        if (contentView != null && contentView.findViewById(R.id.popupTextView) != null && this.message != null) {
            ((TextView) contentView.findViewById(R.id.popupTextView)).setText(this.message);
        }
        return this;
    }

    /**
     * whichButton 1 sets the positive button, any other value the negative one.
     */
    public MessageDialog addButton(String text, View.OnClickListener listener, int whichButton) {
        // The button id follows the current buttonCount, so the positive id can differ between
        // before and after a negative button is added.
        int buttonId = getLayoutResId() == R.layout.popup_error ? R.id.popupButton : R.id.positiveActionButton;
        // If this is a positive button and we have a positive button
        if (findViewById(buttonId) != null && whichButton == 1) {
            ((TextView) findViewById(buttonId)).setText(text);
            findViewById(buttonId).setOnClickListener(listener);
            // Whether or not the views exist yet, the values are also stored below for
            // bindContent.
            findViewById(buttonId).setVisibility(View.VISIBLE);
        } else if (findViewById(R.id.negativeActionButton) != null) {
            ((TextView) findViewById(R.id.negativeActionButton)).setText(text);
            findViewById(R.id.negativeActionButton).setOnClickListener(listener);
            findViewById(R.id.negativeActionButton).setVisibility(View.VISIBLE);
        }
        // Keep track anyway so bindContent can apply it later
        if (whichButton == 1) {
            positiveText = text;
            positiveListener = listener;
        } else {
            negativeText = text;
            negativeListener = listener;
            // A negative button switches the layout choice to two buttons, but only for the next
            // setupLayout; a layout already inflated stays as it is.
            buttonCount = 2;
        }
        return this;
    }

    public MessageDialog setTitleText(String title) {
        this.title = title;
        if (contentView != null && contentView.findViewById(R.id.popupTitleLabelTextView) != null && this.title != null) {
            ((TextView) contentView.findViewById(R.id.popupTitleLabelTextView)).setText(this.title);
            // Makes the title visible once it has text; this happens only when the layout already
            // exists.
            findViewById(R.id.popupTitleLabelTextView).setVisibility(View.VISIBLE);
        }
        return this;
    }

    public void showInActivity(Activity activity) {
        //need to set this flag when showing the dialog
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        //now update the dialogs system ui visibility to match the system ui visibility you want
        getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        //now clear the flag that was set earlier because setting the system ui visibility earlier prevents taps outside of the dialog window
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        if (activity != null && activity instanceof BaseActivity) {
            host = (BaseActivity) activity;
            host.addListener(this);
        }
    }

    /**
     * Unlike BaseModalDialog, this class inflates its own layout here and always takes contentView
     * from android.R.id.content.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();
    }

    @Override public void onStart() {
        super.onStart();
        if (contentView != null) {
            contentView.startAnimation(showAnimation);
        }
    }
}
