/*
 * Shows the theme's launch background, starts the app session on a background thread, then opens
 * MainActivity with a fade and finishes itself. The hand-off comes no sooner than about two
 * seconds after the first onResumed, and the session start-up time counts toward that delay.
 * timerStarted ensures that repeated resumes, including the onResumed call in
 * onOrientationChanged, launch only one task. Back presses are swallowed so the user cannot leave
 * before the hand-off.
 */
package com.synotor.trueorfalse;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.synotor.trueorfalse.data.ThemeManager;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.supers.BaseActivity;

public class SplashActivity extends BaseActivity {
    /**
     * Set once, before the task starts, and never cleared, so only the first onResumed of this
     * instance schedules the hand-off.
     */
    private boolean timerStarted = false;
    private long startTime = 0;

    @Override
    protected void onInitViews() {
        super.onInitViews();
        setContentView(getLayoutId());

        View mainContainer = findViewById(R.id.activity_main);
        mainContainer.setBackgroundResource(ThemeManager.getSelectedTheme().getLaunchScreenBackground());
    }

    @Override
    protected void onPaused() {
        super.onPaused();
    }

    @Override
    protected void onResumed() {
        super.onResumed();

        if (!timerStarted) {
            timerStarted = true;
            startTime = System.currentTimeMillis();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    App.startSession();
                    try {
                        // The outer test lets through times up to 10 ms past the two-second mark.
                        // Example: at startTime + 2005 it passes, but remaining is -5, so the
                        // inner check skips the wait. If App.startSession took 2500 ms, the test
                        // fails and the hand-off happens at once.
                        if (startTime + 2000L > System.currentTimeMillis() - 10) {
                            // Object.wait requires holding the monitor of the object it is called
                            // on, here the task itself.
                            synchronized (this) {
                                long remaining = startTime + 2000L - System.currentTimeMillis();
                                // wait(0) would block forever
                                if (remaining > 0) {
                                    this.wait(remaining);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Runs on the main thread. finish removes the splash from the back stack, so
                    // back from MainActivity does not return here.
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        //disable back
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launchscreen;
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
