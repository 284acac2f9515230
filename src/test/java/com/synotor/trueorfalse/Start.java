/*
 * launch is the way into the app for all the tests: it builds SplashActivity, polls until that
 * activity has started another and builds MainActivity from that Intent. main runs only this
 * class's test through JUnitCore and turns its result into the exit code, 0 on success and 1
 * otherwise. run prints each label's text and each button's visibility and description.
 */
package com.synotor.trueorfalse;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import gameserver.GameServer;

/**
 * The start command (README): starts the game server's stand-in, then runs the app under
 * Robolectric, its host here, from SplashActivity to MainActivity and prints what the main screen
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) throws Exception {
        // The server is started before JUnit runs, so the app's launch can reach it.
        GameServer.start();
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    /** Builds SplashActivity, lets its timer and AsyncTask finish and returns the MainActivity it opens. */
    static MainActivity launch() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        android.content.Intent next = null;
        // Polls up to 100 times with 50 ms real sleeps, about five seconds, idling the main looper
        // each time so work posted from background threads runs; getNextStartedActivity consumes
        // the Intent, so the loop stops at the first one.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
        }
        // Fails here rather than building MainActivity from a null Intent.
        if (next == null) throw new IllegalStateException("SplashActivity opened nothing");
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void run() throws Exception {
        MainActivity main = launch();
        System.out.println("== " + main.getClass().getSimpleName());
        // Each of these views is cast to TextView, so each id must name a TextView or a subclass
        // of it, as a Button is.
        for (int id : new int[] {R.id.yourScoreLabelTextView, R.id.scoreValueTextView, R.id.gameNameTextView,
                R.id.quizTextView, R.id.playButton}) {
            System.out.println(main.getResources().getResourceEntryName(id) + ": "
                    + ((TextView) main.findViewById(id)).getText());
        }
        for (int id : new int[] {R.id.statisticsButton, R.id.settingsButton, R.id.rankingButton}) {
            View button = main.findViewById(id);
            System.out.println(main.getResources().getResourceEntryName(id) + ": "
                    + (button.getVisibility() == View.VISIBLE ? "shown" : "hidden") + " (" + button.getContentDescription() + ")");
        }
    }
}
