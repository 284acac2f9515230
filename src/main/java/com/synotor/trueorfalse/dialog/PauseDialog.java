/*
 * A pause menu on top of BaseModalDialog with resume and quit buttons and music and sound
 * checkboxes that write to UserPrefs. Quit opens a yes/no confirmation through
 * ProgressDialogManager; yes marks the close as QUIT and cancels this dialog. Cancelling runs the
 * base fade-out, whose end calls onDismissed, which reports closeReason to pauseHost. Resume
 * cancels without changing the reason, so it reports CLOSE.
 */
package com.synotor.trueorfalse.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.utils.SoundManager;

public class PauseDialog extends BaseModalDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private PauseHost pauseHost;
    boolean suppressCheckChanges = false;
    /**
     * Only the quit confirmation changes this to QUIT; every other close path reports CLOSE.
     */
    private CloseReason closeReason = CloseReason.CLOSE;

    public PauseDialog(PauseHost host) {
        // The host's activity serves as the dialog context, so host must not be null.
        super(host.getActivity());
        // pauseHost is kept apart from the base class's private host, which holds the BaseActivity
        // callback registration.
        this.pauseHost = host;
    }

    @Override public void onResult() {
        // Re-runs setupViews, which inflates the layout again and re-reads both preferences.
        setupViews();
    }

    @Override @SuppressLint("SetTextI18n") protected void setupViews() {
        setContentView(getLayoutResId());
        // These calls override the base constructor's setCancelable(true), so the back key does
        // not close the pause menu; only its buttons do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Assigned before the base onCreate checks contentView, so that fallback lookup is
        // skipped.
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);

        ((TextView) contentView.findViewById(R.id.popupTitleLabelTextView)).setText(App.getStringById(R.string.pause));
        ((TextView) contentView.findViewById(R.id.resumeButton)).setText(App.getStringById(R.string.resume));
        ((TextView) contentView.findViewById(R.id.quitGameButton)).setText(App.getStringById(R.string.quit));
        contentView.findViewById(R.id.resumeButton).setOnClickListener(this);
        contentView.findViewById(R.id.quitGameButton).setOnClickListener(this);
        // Setting the initial states must not be handled as user changes
        suppressCheckChanges = true;
        ((CheckBox) findViewById(R.id.musicCheckBoxCheckBox)).setChecked(UserPrefs.isMusicEnabled());
        ((CheckBox) findViewById(R.id.soundsCheckBox)).setChecked(UserPrefs.isSoundEnabled());
        // The listeners are attached only after the initial values are set, and the flag blocks
        // any callback from those setChecked calls.
        suppressCheckChanges = false;
        ((CheckBox) findViewById(R.id.musicCheckBoxCheckBox)).setOnCheckedChangeListener(this);
        ((CheckBox) findViewById(R.id.soundsCheckBox)).setOnCheckedChangeListener(this);
    }

    @Override protected void onDismissed() {
        if (pauseHost != null) {
            pauseHost.onPauseClosed(closeReason);
        }
    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (suppressCheckChanges) {
            return;
        }
        SoundManager.prepare();
        if (buttonView.getId() == R.id.soundsCheckBox) {
            UserPrefs.setSoundEnabled(isChecked);
        } else if (buttonView.getId() == R.id.musicCheckBoxCheckBox) {
            UserPrefs.setMusicEnabled(isChecked);
        }
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.resumeButton:
                // Resume leaves closeReason at CLOSE, so after the fade-out the host receives
                // CLOSE.
                cancel();
                break;
            case R.id.quitGameButton:
                SoundManager.prepare();
                ProgressDialogManager.show(pauseHost.getActivity(), false);
                ProgressDialogManager.setTitleAndMessage(App.getStringById(R.string.quit),
                        App.getStringById(R.string.leaveGameConfirmation));
                ProgressDialogManager.addButton(App.getStringById(R.string.yes), new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        SoundManager.prepare();
                        ProgressDialogManager.hideDialog(true);
                        // The reason is set before cancel(), so onDismissed, which runs at the end
                        // of the fade-out, reports QUIT.
                        closeReason = CloseReason.QUIT;
                        cancel();
                    }
                }, 1);
                ProgressDialogManager.addButton(App.getStringById(R.string.no), new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        SoundManager.prepare();
                        // No closes only the confirmation; the pause menu stays open.
                        ProgressDialogManager.hideDialog(true);
                    }
                }, 2);
                break;
        }
    }

    @Override public void onStart() {
        super.onStart();
    }

    public int getLayoutResId() {
        return R.layout.popup_pause;
    }

    public interface PauseHost {
        Activity getActivity();
        void onPauseClosed(CloseReason closeReason);
    }

    public enum CloseReason {
        CLOSE, QUIT
    }
}
