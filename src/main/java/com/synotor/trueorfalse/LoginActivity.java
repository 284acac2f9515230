/*
 * Signs the user in with either email and password or Facebook. The email path validates both
 * fields and starts a LoginTask with email and password. The Facebook path forwards the click to
 * the Facebook LoginButton realFacebookButton; when FacebookLoginHelper reports success in
 * onLoginResult, a LoginTask runs with the stored email, an empty password, and the Facebook
 * profile id and name. onResult closes the screen on success and, after a failed Facebook attempt,
 * logs out of Facebook. Two static flags are shared by every instance: finishOnResume makes the
 * screen close when it returns to the front, and facebookLoginPending keeps onResume from dropping
 * a Facebook session this screen is waiting on.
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
import com.synotor.trueorfalse.tasks.LoginTask;
import com.synotor.trueorfalse.tasks.SyncTask;
import com.synotor.trueorfalse.data.FacebookLoginHelper;
import com.synotor.trueorfalse.data.ThemeManager;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.dialog.ProgressDialogManager;
import com.synotor.trueorfalse.utils.NetworkUtils;
import com.synotor.trueorfalse.utils.SoundManager;
import com.synotor.trueorfalse.utils.StringUtils;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.supers.BaseActivity;

public class LoginActivity extends BaseActivity implements View.OnClickListener, SyncTask.Callback, FacebookLoginHelper.LoginListener
{
    /**
     * Public and static, so code outside this class can set it; onResume checks it before anything
     * else and, when it is set, clears it and finishes.
     */
    public static boolean finishOnResume = false;
    /**
     * Created again in each onInitViews and released in onDestroy.
     */
    FacebookLoginHelper facebookHelper;

    // Set while a Facebook login started from this screen is in progress
    private static boolean facebookLoginPending = false;

    @Override
    public Activity getActivity()
    {
        return LoginActivity.this;
    }

    @Override
    public Context getContext()
    {
        return LoginActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // A new login screen is never the one under a sign-up that succeeded
        finishOnResume = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onBeforeRelayout()
    {
        onPaused();
    }

    @Override
    protected void onOrientationChanged(boolean landscape)
    {
        onInitViews();
        onPreferencesChanged();
        onResumed();
    }

    /**
     * Clearing facebookLoginPending first means a failed password login never logs out a Facebook
     * session in onResult.
     */
    private void submitLogin()
    {
        facebookLoginPending = false;

        SoundManager.prepare();
        backEnabled = false;
        StringUtils.hideKeyboard(LoginActivity.this);

        // Any connected network counts here (isWifiConnected checks isOnline first); only a device
        // with no connection gets the no-connection dialog.
        if (!NetworkUtils.isWifiConnected())
        {
            // No internet connection
            ProgressDialogManager.show(LoginActivity.this, true);
            ProgressDialogManager.setTitleAndMessage(
                    App.getLocalizedString(R.string.error),
                    App.getLocalizedString(R.string.noInternetConnection));

            ProgressDialogManager.addButton(App.getLocalizedString(R.string.ok), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            ProgressDialogManager.hideDialog();
                            SoundManager.prepare();
                            backEnabled = true;
                        }
                    },
                    1
            );

            // Returning here leaves backEnabled false until the dialog's OK button sets it back to
            // true.
            return;
        }

        EditText emailEditText = (EditText) findViewById(R.id.usernameEditText);
        EditText passwordEditText = (EditText) findViewById(R.id.passwordEditText);

        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        emailEditText.setError(null);
        passwordEditText.setError(null);

        boolean hasErrors = false;

        // Both fields are checked before deciding, so each bad field is marked. The email must
        // match Android's EMAIL_ADDRESS pattern as typed, since it is not trimmed.
        if (StringUtils.isEmpty(email))
        {
            emailEditText.setError(App.getLocalizedString(R.string.fillAllFields));
            hasErrors = true;
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            emailEditText.setError(App.getLocalizedString(R.string.invalidEmail));
            hasErrors = true;
        }

        if (StringUtils.isEmpty(password))
        {
            passwordEditText.setError(App.getLocalizedString(R.string.fillAllFields));
            hasErrors = true;
        }

        if (!hasErrors)
        {
            LoginTask loginTask = new LoginTask(LoginActivity.this);
            // The task runs on the thread pool with email then password. backEnabled stays false
            // here, and onResult is where it becomes true again.
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email, password);
        }
        else
        {
            backEnabled = true;
        }
    }

    /**
     * Marks the Facebook login as pending before forwarding the click, so onResume leaves the new
     * session alone and onResult knows to log it out if the login fails.
     */
    private void onFacebookLoginClick()
    {
        if (!backEnabled)
            return;

        facebookLoginPending = true;
        SoundManager.prepare();

        // Forward the click to the real Facebook login button
        findViewById(R.id.realFacebookButton).performClick();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_login;
    }

    /**
     * finishOnResume is cleared before leaving, so coming back does not close this screen unless
     * the flag is set while away.
     */
    private void openRecoverPassword()
    {
        SoundManager.prepare();
        finishOnResume = false;

        Intent intent = new Intent(LoginActivity.this, RecoverPasswordActivity.class);
        startActivity(intent);
    }

    private void openSignUp()
    {
        SoundManager.prepare();
        finishOnResume = false;

        Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
        startActivity(intent);
    }

    private void bindClickListeners()
    {
        findViewById(R.id.closeButton).setOnClickListener(this);
        findViewById(R.id.loginButton).setOnClickListener(this);
        findViewById(R.id.registerButton).setOnClickListener(this);
        findViewById(R.id.facebookButton).setOnClickListener(this);
        findViewById(R.id.forgotPasswordButton).setOnClickListener(this);
    }

    private void applyTheme()
    {
        View background = findViewById(R.id.popupContentContainer);
        View middle = findViewById(R.id.scoreBox);
        TextView label = (TextView) findViewById(R.id.loginLabelTextView);
        TextView emailEditText = (TextView) findViewById(R.id.usernameEditText);
        TextView passwordEditText = (TextView) findViewById(R.id.passwordEditText);

        background.setBackgroundColor(ThemeManager.getSelectedTheme().getBackgroundColor());
        middle.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        emailEditText.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        passwordEditText.setTextColor(ThemeManager.getSelectedTheme().getTextColor());

        label.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        label.setBackgroundColor(ThemeManager.getSelectedTheme().getAccentColor(false));
    }

    @Override
    protected void onInitViews()
    {
        setContentView(getLayoutId());

        bindClickListeners();

        final View mContentView = findViewById(R.id.activity_main);

        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        // Go back to fullscreen once the keyboard is hidden
                        int diff = mContentView.getRootView().getHeight() - mContentView.getHeight();
                        if (diff <= 100)
                            applyFullscreen();
                    }
                }
        );

        // Each layout rebuild gets a new helper bound to the new layout's Facebook button.
        facebookHelper = new FacebookLoginHelper(this);
        facebookHelper.init((LoginButton) findViewById(R.id.realFacebookButton));
    }

    @Override
    public void onPreferencesChanged()
    {
        super.onPreferencesChanged();

        ((TextView)(findViewById(R.id.loginLabelTextView))).setText(App.getLocalizedString(R.string.login));
        ((TextView)(findViewById(R.id.loginButton))).setText(App.getLocalizedString(R.string.login));
        ((TextView)(findViewById(R.id.registerButton))).setText(App.getLocalizedString(R.string.signup));
        ((TextView)(findViewById(R.id.forgotPasswordButton))).setText(App.getLocalizedString(R.string.forgotPassword));
        ((TextView)(findViewById(R.id.facebookButton))).setText(App.getLocalizedString(R.string.loginWithFacebook));

        ((EditText)(findViewById(R.id.usernameEditText))).setHint(App.getLocalizedString(R.string.email));
        ((EditText)(findViewById(R.id.passwordEditText))).setHint(App.getLocalizedString(R.string.password));

        ((EditText)(findViewById(R.id.usernameEditText))).setError(null);
        ((EditText)(findViewById(R.id.passwordEditText))).setError(null);

        findViewById(R.id.closeButton).setContentDescription(App.getLocalizedString(R.string.back));

        applyTheme();
    }

    /**
     * The Facebook sign-in outcome arrives here through FacebookLoginHelper's LoginListener. On
     * success, the LoginTask gets four values: the email from UserPrefs, an empty password, and
     * the current Facebook profile's id and name.
     */
    @Override
    public void onLoginResult(boolean success)
    {
        if (success)
        {
            backEnabled = false;
            LoginTask loginTask = new LoginTask(LoginActivity.this);
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, UserPrefs.getUserEmail(),
                    "", Profile.getCurrentProfile().getId(), Profile.getCurrentProfile().getName());
        }
        else
        {
            // On failure the pending flag is cleared and Facebook is logged out, so onResume sees
            // no session to wait for. backEnabled is left unchanged.
            facebookLoginPending = false;
            LoginManager.getInstance().logOut();

            ProgressDialogManager.show(LoginActivity.this, true);
            ProgressDialogManager.setTitleAndMessage(App.getLocalizedString(R.string.error), App.getLocalizedString(R.string.generalError));

            // OK Button
            ProgressDialogManager.addButton(App.getLocalizedString(R.string.ok), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            SoundManager.prepare();
                            ProgressDialogManager.hideDialog();
                        }
                    },
                    1
            );
        }
    }

    /**
     * Success finishes the screen. Failure sets backEnabled back to true and, if the attempt came
     * from the Facebook button, also logs out of Facebook.
     */
    @Override
    public void onResult(boolean success, SyncObject syncObject)
    {
        if (success)
            finish();
        else
        {
            backEnabled = true;

            // Facebook login, but failed
            if (facebookLoginPending)
                LoginManager.getInstance().logOut();
        }
    }

    /**
     * Facebook login reports back through onActivityResult, so every result is passed on to the
     * helper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The helper is released after super.onDestroy and then set to null, so this screen no longer
     * holds it.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        facebookHelper.release();
        facebookHelper = null;
    }

    /**
     * finishOnResume is checked first, so a screen marked to close never reaches the Facebook
     * cleanup. That cleanup also clears the stored user email.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if (finishOnResume)
        {
            finishOnResume = false;
            finish();
        }
        else if (!facebookLoginPending)
        {
            // Drop a leftover Facebook session that no login from this screen is waiting for
            if (com.facebook.AccessToken.getCurrentAccessToken() != null)
            {
                LoginManager.getInstance().logOut();
                UserPrefs.setUserEmail("");
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // Taps are ignored while backEnabled is false, such as while a login task or the
        // no-connection dialog is pending.
        if (view == null || !backEnabled)
            return;

        switch (view.getId())
        {
            case R.id.closeButton:
                handleBackPress();
                break;

            case R.id.loginButton:
                submitLogin();
                break;

            // Sign-up and password recovery open on top of this screen instead of replacing it.
            case R.id.registerButton:
                openSignUp();
                break;

            case R.id.forgotPasswordButton:
                openRecoverPassword();
                break;

            case R.id.facebookButton:
                onFacebookLoginClick();
                break;
        }
    }
}
