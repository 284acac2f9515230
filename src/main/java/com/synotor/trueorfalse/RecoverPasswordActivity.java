/*
 * Password-reset form with a single email field. requestPasswordReset checks for a Wi-Fi
 * connection, then checks that the field is neither empty nor malformed. Only then does it run
 * PasswordRecoveryTask on the thread pool with the email. onResult receives the server's error
 * code: success closes the screen, and any other code shows a dialog whose message depends on the
 * code. A layout listener reapplies fullscreen whenever the soft keyboard is judged hidden.
 */
package com.synotor.trueorfalse;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.synotor.trueorfalse.api.API;
import com.synotor.trueorfalse.tasks.PasswordRecoveryTask;
import com.synotor.trueorfalse.data.ThemeManager;
import com.synotor.trueorfalse.dialog.ProgressDialogManager;
import com.synotor.trueorfalse.utils.NetworkUtils;
import com.synotor.trueorfalse.utils.SoundManager;
import com.synotor.trueorfalse.utils.StringUtils;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.supers.BaseActivity;

/**
 * Screen that sends a password-reset email for an address typed by the user. The inherited
 * backEnabled flag blocks repeated taps while a request or an error is pending.
 */
public class RecoverPasswordActivity extends BaseActivity implements View.OnClickListener, PasswordRecoveryTask.PasswordRecoveryListener {

    //// START OF BASE ACTIVITY IMPLEMENTATIONS

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recover_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onInitViews() {
        setContentView(getLayoutId());
        registerClickListeners();
        final View activityRootView = findViewById(R.id.activity_main);
        // Runs on every layout pass and treats a gap above 100 px between the window's root height
        // and this view's height as an open keyboard. Example: 1920 against 1900 gives 20, so
        // fullscreen is applied; 1920 against 1100 gives 820, so nothing happens.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                // keyboard hidden
                if (heightDiff <= 100) {
                    applyFullscreen();
                }
            }
        });
    }

    @Override
    protected void onBeforeRelayout() {
        onPaused();
    }

    @Override
    protected void onOrientationChanged(boolean isLandscape) {
        onInitViews();
        // The freshly inflated views carry the layout's default text, so localization and theme
        // must be applied again.
        onPreferencesChanged();
        onResumed();
    }

    @Override
    public void onPreferencesChanged() {
        super.onPreferencesChanged();
        ((TextView) findViewById(R.id.loginLabelTextView)).setText(App.getLocalizedString(R.string.forgotPassword));
        ((TextView) findViewById(R.id.forgotPasswordButton)).setText(App.getLocalizedString(R.string.forgotPassword));
        ((EditText) findViewById(R.id.usernameEditText)).setHint(App.getLocalizedString(R.string.email));
        findViewById(R.id.closeButton).setContentDescription(App.getLocalizedString(R.string.back));
        applyTheme();
    }

    //// END OF BASE ACTIVITY IMPLEMENTATIONS

    //// START OF OTHER CLASS METHODS

    private void requestPasswordReset() {
        SoundManager.prepare();
        // Clicks are disabled first. Every early exit below must set backEnabled back to true, or the
        // screen stops responding.
        backEnabled = false;
        // The keyboard is hidden before any dialog or field error is shown.
        StringUtils.hideKeyboard(this);
        if(!NetworkUtils.isWifiConnected()) {
            ProgressDialogManager.show(this, true);
            ProgressDialogManager.setTitleAndMessage(App.getLocalizedString(R.string.error), App.getLocalizedString(R.string.noInternetConnection));
            ProgressDialogManager.addButton(App.getLocalizedString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgressDialogManager.hideDialog();
                    SoundManager.prepare();
                    // On the no-connection path, clicks come back only when OK is tapped.
                    backEnabled = true;
                }
            }, 1);
            return;
        }
        EditText usernameEditText = (EditText) findViewById(R.id.usernameEditText);
        boolean error = false;
        String email = usernameEditText.getText().toString();
        // The previous error is cleared so an error shows only if this attempt fails again.
        usernameEditText.setError(null);
        // Only the first failing check sets an error: empty input gets fillAllFields and a
        // malformed address gets invalidEmail.
        if(StringUtils.isEmpty(email)) {
            error = true;
            usernameEditText.setError(App.getLocalizedString(R.string.fillAllFields));
        } else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            error = true;
            usernameEditText.setError(App.getLocalizedString(R.string.invalidEmail));
        }
        if(error) {
            backEnabled = true;
            return;
        }
        // The email is the task's only parameter. Clicks stay disabled until onResult runs.
        new PasswordRecoveryTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email);
    }

    private void registerClickListeners() {
        findViewById(R.id.closeButton).setOnClickListener(this);
        findViewById(R.id.forgotPasswordButton).setOnClickListener(this);
    }

    private void applyTheme() {
        View contentSelectionContainer = findViewById(R.id.popupContentContainer);
        View loginContainerView = findViewById(R.id.scoreBox);

        TextView loginLabelTextView = (TextView) findViewById(R.id.loginLabelTextView);
        TextView usernameEditText = (TextView) findViewById(R.id.usernameEditText);

        contentSelectionContainer.setBackgroundColor(ThemeManager.getSelectedTheme().getBackgroundColor());
        loginContainerView.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        usernameEditText.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        loginLabelTextView.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        loginLabelTextView.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());
    }

    //// END OF OTHER CLASS METHODS

    //// START OF PASSWORD RECOVERY LISTENER IMPLEMENTATIONS

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onResult(API.ERROR_CODE errorCode) {
        // Clicks are re-enabled before branching, so the error dialog leaves the form usable
        // again.
        backEnabled = true;
        if(errorCode == API.ERROR_CODE.SUCCESS) {
            finish();
        } else {
            ProgressDialogManager.show(this, true);
            // Message priority: the global maintenance flag first, then INVALID_DATA, then
            // RECOVER_PASSWORD_FACEBOOK, and a general error for anything else.
            ProgressDialogManager.setTitleAndMessage(App.getLocalizedString(R.string.error),
                    API.isOnMaintenance ? App.getLocalizedString(R.string.underMaintainance)
                    : (errorCode == API.ERROR_CODE.INVALID_DATA ? App.getLocalizedString(R.string.recoverPasswordError)
                    : (errorCode == API.ERROR_CODE.RECOVER_PASSWORD_FACEBOOK ?
                            App.getLocalizedString(R.string.recoverPasswordFacebook) : App.getLocalizedString(R.string.generalError))));
            ProgressDialogManager.addButton(App.getLocalizedString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog only closes; the typed email stays for another attempt.
                    ProgressDialogManager.hideDialog();
                }
            }, 1);
        }
    }

    //// END OF PASSWORD RECOVERY LISTENER IMPLEMENTATIONS

    @Override
    public void onClick(View v) {
        // While backEnabled is false, both the close and send buttons are ignored, so no second
        // request starts while one is pending.
        if(v == null || !backEnabled) {
            return;
        }
        switch (v.getId()) {
            case R.id.closeButton: {
                handleBackPress();
                break;
            }
            case R.id.forgotPasswordButton: {
                requestPasswordReset();
                break;
            }
            default: {

            }
        }
    }
}
