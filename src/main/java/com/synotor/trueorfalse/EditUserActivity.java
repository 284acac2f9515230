/*
 * Lets the user edit the display name, email and password, with name and email prefilled from
 * UserPrefs, on the registration layout with its texts switched and the Facebook button hidden. A
 * tap on the register button validates the fields on the UI thread. It then hands name, email and
 * password to a SyncTask whose outcome arrives in onResult, which closes the screen on success or
 * may show an error dialog. The backEnabled flag is cleared while a submit is in flight, and this
 * screen's onClick ignores taps until it is set again. On an orientation change the views are
 * rebuilt, then texts and theme are reapplied, then onResumed runs.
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
import com.synotor.trueorfalse.api.sync.SyncObject;
import com.synotor.trueorfalse.tasks.SyncTask;
import com.synotor.trueorfalse.data.ThemeManager;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.dialog.ProgressDialogManager;
import com.synotor.trueorfalse.utils.NetworkUtils;
import com.synotor.trueorfalse.utils.SoundManager;
import com.synotor.trueorfalse.utils.StringUtils;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.supers.BaseActivity;

public class EditUserActivity extends BaseActivity implements View.OnClickListener, SyncTask.Callback
{
    /**
     * Supplies this activity to the SyncTask started in submitRegistration, which receives this
     * screen as its SyncTask.Callback.
     */
    @Override
    public Activity getActivity()
    {
        return EditUserActivity.this;
    }

    @Override
    public Context getContext()
    {
        return EditUserActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onBeforeRelayout()
    {
        onPaused();
    }

    /**
     * Rebuilding must come first, because onPreferencesChanged looks views up in the current
     * layout and would otherwise label and theme the views being replaced.
     */
    @Override
    protected void onOrientationChanged(boolean landscape)
    {
        onInitViews();
        onPreferencesChanged();
        onResumed();
    }

    /**
     * Validates the form and starts the update. backEnabled stays false from here until a
     * validation error, the no-connection dialog's OK button, or a failed result sets it back to
     * true.
     */
    private void submitRegistration()
    {
        SoundManager.prepare();
        backEnabled = false;

        StringUtils.hideKeyboard(EditUserActivity.this);

        // Any connected network counts here (isWifiConnected checks isOnline first); only a device
        // with no connection gets the no-connection dialog.
        if (!NetworkUtils.isWifiConnected())
        {
            // No internet connection
            ProgressDialogManager.show(EditUserActivity.this, true);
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

            // Returning here leaves backEnabled false until the OK button above re-enables it.
            return;
        }

        EditText nameEditText = (EditText) findViewById(R.id.usernameEditText);
        EditText emailEditText = (EditText) findViewById(R.id.emailEditText);
        EditText passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        EditText confirmPasswordEditText = (EditText) findViewById(R.id.confirmPasswordEditText);

        String name = nameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();

        // Errors from a previous attempt are cleared, so only this attempt's problems stay marked.
        nameEditText.setError(null);
        emailEditText.setError(null);
        passwordEditText.setError(null);
        confirmPasswordEditText.setError(null);

        boolean hasErrors = false;

        // Every check runs before deciding, so each invalid field gets its own error in one pass
        // instead of stopping at the first.
        if (StringUtils.isEmpty(name))
        {
            // Name must be set
            nameEditText.setError(App.getLocalizedString(R.string.fillAllFields));
            hasErrors = true;
        }
        else
        {
            name = name.trim();
        }

        if (StringUtils.isEmpty(email))
        {
            // Email must be set
            emailEditText.setError(App.getLocalizedString(R.string.fillAllFields));
            hasErrors = true;
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            // Not valid email address
            emailEditText.setError(App.getLocalizedString(R.string.invalidEmail));
            hasErrors = true;
        }

        // A mismatch is flagged only when at least one password field is filled. For example,
        // "abc" against "" marks both fields, while "" and "" pass and an empty password is sent
        // with the name and email.
        if ((!StringUtils.isEmpty(password) || !StringUtils.isEmpty(confirmPassword)) && !password.equals(confirmPassword))
        {
            // Passwords do not match
            passwordEditText.setError(App.getLocalizedString(R.string.differentPasswords));
            confirmPasswordEditText.setError(App.getLocalizedString(R.string.differentPasswords));
            hasErrors = true;
        }

        if (!hasErrors)
        {
            // Run on a different thread than the UI
            SyncTask syncTask = new SyncTask(this, true);
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor. SyncTask receives the values in
            // the order name, email, password.
            syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, name, email, password);
        }
        else
        {
            backEnabled = true;
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_register;
    }

    /**
     * Success finishes the screen; failure sets backEnabled back to true so the form can be
     * submitted again.
     */
    @Override
    public void onResult(boolean success, SyncObject syncObject)
    {
        if (success)
            finish();
        else
        {
            backEnabled = true;
            String message = App.getLocalizedString(R.string.generalError);

            // The error dialog appears only when the result carries an error code; otherwise the
            // screen just becomes clickable again. Any code other than ACCOUNT_EXISTS keeps the
            // general error text.
            if (syncObject != null && syncObject.getErrorCode() != null)
            {
                API.ERROR_CODE error = API.ERROR_CODE.getType(syncObject.getErrorCode());

                switch (error)
                {
                    case ACCOUNT_EXISTS:
                        message = App.getLocalizedString(R.string.emailAlreadyExists);
                        break;
                }

                ProgressDialogManager.show(EditUserActivity.this, true);

                ProgressDialogManager.setTitleAndMessage(App.getLocalizedString(R.string.error), message);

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
    }

    /**
     * Prefills only name and email from UserPrefs; both password fields start empty.
     */
    private void fillUserFields()
    {
        EditText usernameEditText = (EditText) findViewById(R.id.usernameEditText);
        EditText emailEditText = (EditText) findViewById(R.id.emailEditText);

        usernameEditText.setText(UserPrefs.getDisplayName());
        emailEditText.setText(UserPrefs.getUserEmail());
    }

    private void bindClickListeners()
    {
        findViewById(R.id.closeButton).setOnClickListener(this);
        findViewById(R.id.registerButton).setOnClickListener(this);
    }

    /**
     * Reads colors from the theme selected at call time, so calling it again after a theme change
     * repaints these views.
     */
    private void applyTheme()
    {
        View background = findViewById(R.id.popupContentContainer);
        View middle = findViewById(R.id.scoreBox);
        TextView label = (TextView) findViewById(R.id.registerLabelTextView);
        TextView nameEditText = (TextView) findViewById(R.id.usernameEditText);
        TextView emailEditText = (TextView) findViewById(R.id.emailEditText);
        TextView passwordEditText = (TextView) findViewById(R.id.passwordEditText);
        TextView confirmPasswordEditText = (TextView) findViewById(R.id.confirmPasswordEditText);

        background.setBackgroundColor(ThemeManager.getSelectedTheme().getBackgroundColor());
        middle.setBackgroundResource(ThemeManager.getSelectedTheme().getStrokeDrawable());
        nameEditText.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        emailEditText.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        passwordEditText.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        confirmPasswordEditText.setTextColor(ThemeManager.getSelectedTheme().getTextColor());

        label.setTextColor(ThemeManager.getSelectedTheme().getTextColor());
        label.setBackgroundColor(ThemeManager.getSelectedTheme().getAccentColor(false));
    }

    /**
     * Sets a fresh content view and rebinds listeners; it runs again on each orientation change,
     * so the new views get them too.
     */
    @Override
    protected void onInitViews()
    {
        setContentView(getLayoutId());

        bindClickListeners();
        fillUserFields();
        // Facebook login is not offered when editing the user
        findViewById(R.id.facebookButtonContainer).setVisibility(View.GONE);

        final View mContentView = findViewById(R.id.activity_main);

        // Each rebuilt layout gets its own listener on its new root content view.
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        // Go back to fullscreen once the keyboard is hidden
                        int diff = mContentView.getRootView().getHeight() - mContentView.getHeight();
                        // diff is the root height minus the content height, in pixels. With the
                        // keyboard hidden, 1920 - 1900 = 20, so fullscreen is reapplied; with it
                        // open, 1920 - 1100 = 820, so nothing changes.
                        if (diff <= 100)
                            applyFullscreen();
                    }
                }
        );
    }

    /**
     * The label and the submit button both get the localized edit string, and the four fields get
     * their hints.
     */
    @Override
    public void onPreferencesChanged()
    {
        super.onPreferencesChanged();

        ((TextView)(findViewById(R.id.registerLabelTextView))).setText(App.getLocalizedString(R.string.edit));
        ((TextView)(findViewById(R.id.registerButton))).setText(App.getLocalizedString(R.string.edit));

        ((EditText)(findViewById(R.id.usernameEditText))).setHint(App.getLocalizedString(R.string.username));
        ((EditText)(findViewById(R.id.emailEditText))).setHint(App.getLocalizedString(R.string.email));
        ((EditText)(findViewById(R.id.passwordEditText))).setHint(App.getLocalizedString(R.string.password));
        ((EditText)(findViewById(R.id.confirmPasswordEditText))).setHint(App.getLocalizedString(R.string.confirmPassword));

        findViewById(R.id.closeButton).setContentDescription(App.getLocalizedString(R.string.back));

        applyTheme();
    }

    @Override
    public void onClick(View view)
    {
        // Taps are dropped while backEnabled is false, so a second tap on register, or close,
        // during a pending sync does nothing.
        if (view == null || !backEnabled)
            return;

        switch (view.getId())
        {
            case R.id.closeButton:
                handleBackPress();
                break;

            case R.id.registerButton:
                submitRegistration();
                break;
        }
    }
}
