/*
 * Runs a themed registration screen with two routes: a username, email and password form sent
 * through SignUpTask, or a Facebook login in which the visible button clicks a hidden real
 * LoginButton wrapped by FacebookLoginHelper, and a successful onLoginResult starts LoginTask with
 * the Facebook profile. The activity passes itself as the callback to both tasks, and onResult
 * either marks LoginActivity.finishOnResume and finishes or re-enables the screen. The inherited
 * backEnabled flag works as a busy lock: it is cleared while a request or dialog is active, and
 * onClick ignores taps while it is false. The static facebookPending flag tells onResume and
 * onResult whether a Facebook session belongs to the current attempt.
 */
package com.synotor.trueorfalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.facebook.Profile;
import com.synotor.trueorfalse.api.sync.SyncObject;
import com.synotor.trueorfalse.data.FacebookLoginHelper;
import com.synotor.trueorfalse.data.ThemeManager;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.tasks.SyncTask;
import com.synotor.trueorfalse.tasks.LoginTask;
import com.synotor.trueorfalse.tasks.SignUpTask;
import com.synotor.trueorfalse.dialog.ProgressDialogManager;
import com.synotor.trueorfalse.utils.NetworkUtils;
import com.synotor.trueorfalse.utils.SoundManager;
import com.synotor.trueorfalse.utils.StringUtils;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.supers.BaseActivity;

public class SignUpActivity extends BaseActivity implements View.OnClickListener, SyncTask.Callback, FacebookLoginHelper.LoginListener {

    /**
     * Static, so its value is shared by all instances of this activity and outlives any one of
     * them. startFacebookLogin sets it, while submitRegistration and a failed Facebook login clear
     * it. onResume and onResult read it.
     */
    private static boolean facebookPending = false;
    /**
     * Created in onInitViews, released and set to null in onDestroy. onActivityResult forwards
     * every result to it.
     */
    FacebookLoginHelper facebookHelper;

    /**
     * All three visible buttons share this activity as listener; onClick dispatches them by view
     * id.
     */
    private void bindClickListeners() {
        findViewById(R.id.closeButton).setOnClickListener(this);
        findViewById(R.id.registerButton).setOnClickListener(this);
        findViewById(R.id.facebookButton).setOnClickListener(this);
    }

    /**
     * Reads the selected theme on every call, so running it again after a theme change repaints
     * the form. It is called from onPreferencesChanged.
     */
    private void applyThemeColors() {
        View registrationContainer = findViewById(R.id.popupContentContainer);
        View scoreBox = findViewById(R.id.scoreBox);

        TextView registrationLabel = (TextView) findViewById(R.id.registerLabelTextView);
        TextView username = (TextView) findViewById(R.id.usernameEditText);
        TextView email = (TextView) findViewById(R.id.emailEditText);
        TextView password = (TextView) findViewById(R.id.passwordEditText);
        TextView passwordConfirm = (TextView) findViewById(R.id.confirmPasswordEditText);

        registrationContainer.setBackgroundColor(ThemeManager.getSelectedTheme().getBackgroundColor());
        scoreBox.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        username.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        email.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        password.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        passwordConfirm.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        registrationLabel.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        registrationLabel.setBackgroundColor(ThemeManager.getSelectedTheme().getScreenBackgroundColor());
    }

    @Override
    protected void onInitViews() {
        setContentView(getLayoutId());
        bindClickListeners();

        // Reset each time the views are built; only a successful onResult sets it back to true
        // just before this activity finishes.
        LoginActivity.finishOnResume = false;

        final View activityRootView = findViewById(R.id.activity_main);
        // Attached to the freshly inflated root each time onInitViews runs, including after an
        // orientation change. It compares the window height with the content height to tell
        // whether the soft keyboard is taking space.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener
                (new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // Example: root 1920 px and content 1900 px gives 20, so fullscreen is
                        // reapplied; with the keyboard open the content might be 1100 px, giving
                        // 820, and nothing happens.
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        if (heightDiff <= 100) { // keyboard is closed
                            applyFullscreen();
                        }
                    }
                });

        // The helper drives the hidden realFacebookButton; the visible facebookButton only reaches
        // it through performClick in startFacebookLogin.
        facebookHelper = new FacebookLoginHelper(this);
        facebookHelper.init((LoginButton) findViewById(R.id.realFacebookButton));
    }

    @Override
    public void onPreferencesChanged() {
        super.onPreferencesChanged();
        ((TextView) findViewById(R.id.registerLabelTextView)).setText(App.getLocalizedString(R.string.signup));
        ((TextView) findViewById(R.id.registerButton)).setText(App.getLocalizedString(R.string.signup));
        ((TextView) findViewById(R.id.facebookButton)).setText(App.getLocalizedString(R.string.loginWithFacebook));
        ((EditText) findViewById(R.id.usernameEditText)).setHint(App.getLocalizedString(R.string.username));
        ((EditText) findViewById(R.id.emailEditText)).setHint(App.getLocalizedString(R.string.email));
        ((EditText) findViewById(R.id.passwordEditText)).setHint(App.getLocalizedString(R.string.password));
        ((EditText) findViewById(R.id.confirmPasswordEditText)).setHint(App.getLocalizedString(R.string.confirmPassword));

        findViewById(R.id.closeButton).setContentDescription(App.getLocalizedString(R.string.back));

        applyThemeColors();
    }

    /**
     * Called by the Facebook helper once the Facebook side finishes. Success goes on to the app's
     * own login; failure undoes the Facebook state and shows an error dialog. startFacebookLogin
     * never clears backEnabled, so on failure the screen stays usable without resetting it.
     */
    @Override
    public void onLoginResult(boolean success) {
        if (success) {
            // Locks the screen until onResult re-enables it on failure or the activity finishes on
            // success.
            backEnabled = false;
            // The empty string goes in the password position; the Facebook values from Profile.getCurrentProfile() are
            // passed instead.
            new LoginTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, UserPrefs.getUserEmail(), "", Profile.getCurrentProfile().getId(), Profile.getCurrentProfile().getName());
        } else {
            // Cleared so the next onResume treats any leftover token as stale and logs it out.
            facebookPending = false;
            LoginManager.getInstance().logOut();
            ProgressDialogManager.show(this, true);
            ProgressDialogManager.setTitleAndMessage(App.getLocalizedString(R.string.error), App.getLocalizedString(R.string.generalError));
            ProgressDialogManager.addButton(App.getLocalizedString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.prepare();
                    ProgressDialogManager.hideDialog();
                }
            }, 1);
        }
    }

    /**
     * Does nothing while a request is running. facebookPending is set before the click so that
     * onResume, which may run when the login flow hands control back, keeps the new token instead
     * of logging it out.
     */
    private void startFacebookLogin() {
        if (!backEnabled) {
            return;
        }
        facebookPending = true;
        SoundManager.prepare();
        findViewById(R.id.realFacebookButton).performClick();
    }

    /**
     * Steps run in order: lock the screen, hide the keyboard, check connectivity, validate every
     * field, then start SignUpTask. Each early exit re-enables backEnabled, the no-connection path
     * only once its dialog's OK is tapped. On the task path it stays false until onResult.
     */
    private void submitRegistration() {
        // Marks this as a plain sign-up so a failed result in onResult does not call the Facebook
        // logOut.
        facebookPending = false;

        SoundManager.prepare();

        // Set before the connectivity check so taps are also ignored while the error dialog is
        // showing.
        backEnabled = false;

        StringUtils.hideKeyboard(this);

        // Any connected network counts here (isWifiConnected checks isOnline first); only a device
        // with no connection gets the no-connection dialog.
        if (!NetworkUtils.isWifiConnected()) {
            ProgressDialogManager.show(this, true);
            ProgressDialogManager.setTitleAndMessage(App.getLocalizedString(R.string.error), App.getLocalizedString(R.string.noInternetConnection));
            ProgressDialogManager.addButton(App.getLocalizedString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgressDialogManager.hideDialog();
                    SoundManager.prepare();
                    backEnabled = true;
                }
            }, 1);
            return;
        }

        EditText usernameView = (EditText) findViewById(R.id.usernameEditText);
        EditText emailView = (EditText) findViewById(R.id.emailEditText);
        EditText passwordView = (EditText) findViewById(R.id.passwordEditText);
        EditText passwordConfirmView = (EditText) findViewById(R.id.confirmPasswordEditText);

        String username = usernameView.getText().toString();
        String email = emailView.getText().toString();
        String password = passwordView.getText().toString();
        String passwordConfirm = passwordConfirmView.getText().toString();

        boolean error = false;

        // Clears markers from the previous attempt so only the current problems are shown.
        usernameView.setError(null);
        emailView.setError(null);
        passwordView.setError(null);
        passwordConfirmView.setError(null);

        // Only the username is trimmed, and only after the emptiness check: "  bob " is sent as
        // "bob". Email and passwords are used as typed.
        if (StringUtils.isEmpty(username)) {
            usernameView.setError(App.getLocalizedString(R.string.fillAllFields));
            error = true;
        } else {
            username = username.trim();
        }

        if (StringUtils.isEmpty(email)) {
            emailView.setError(App.getLocalizedString(R.string.fillAllFields));
            error = true;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailView.setError(App.getLocalizedString(R.string.invalidEmail));
            error = true;
        }

        if (StringUtils.isEmpty(password)) {
            passwordView.setError(App.getLocalizedString(R.string.fillAllFields));
            error = true;
        }

        if (StringUtils.isEmpty(passwordConfirm)) {
            passwordConfirmView.setError(App.getLocalizedString(R.string.fillAllFields));
            error = true;
        }

        // Checked only when both are filled, so an empty field keeps its fillAllFields message. A
        // mismatch such as "abc" against "abd" marks both fields.
        if (!StringUtils.isEmpty(password) && !StringUtils.isEmpty(passwordConfirm)
                && !password.equals(passwordConfirm)) {
            passwordView.setError(App.getLocalizedString(R.string.differentPasswords));
            passwordConfirmView.setError(App.getLocalizedString(R.string.differentPasswords));
            error = true;
        }

        // Every field is checked before this return, so all errors appear at once.
        if (error) {
            backEnabled = true;
            return;
        }

        // The username here is the trimmed value; the task's outcome comes back through onResult.
        new SignUpTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, email, password);
    }

    /**
     * Called when the sign-up or Facebook login request finishes.
     */
    @Override
    public void onResult(boolean result, SyncObject data) {
        // On failure facebookPending is left as it was. After a Facebook attempt the session is
        // logged out so a retry starts fresh.
        if (result) {
            LoginActivity.finishOnResume = true;
            finish();
        } else {
            backEnabled = true;
            if (facebookPending) {
                LoginManager.getInstance().logOut();
            }
        }
    }

    /**
     * Forwards activity results to the Facebook login helper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onClick(View view) {
        // Taps are dropped while a request or dialog holds backEnabled false, which prevents
        // double submission.
        if (view == null || !backEnabled) {
            return;
        }

        switch (view.getId()) {
            case R.id.registerButton:
                submitRegistration();
                break;
            case R.id.facebookButton:
                startFacebookLogin();
                break;
            case R.id.closeButton:
                handleBackPress();
                break;
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Runs after the superclass teardown. The helper is released and the reference dropped.
        super.onDestroy();
        facebookHelper.release();
        facebookHelper = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only when no Facebook attempt is pending: any existing token is logged out and the
        // stored user email emptied, so a plain visit to this screen does not carry over an
        // earlier Facebook session.
        if (!facebookPending) {
            if (com.facebook.AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
                UserPrefs.setUserEmail("");
            }
        }
    }

    @Override
    protected void onBeforeRelayout() {
        onPaused();
    }

    @Override
    protected void onOrientationChanged(boolean landscape) {
        onInitViews();
        onPreferencesChanged();
        onResumed();
    }
}
