/*
 * Checks the first run from splash to main screen and the quit dialog behind the back button, and
 * holds the text and idle helpers that SettingsTest imports. idle advances the main looper's clock
 * by one second and runs whatever falls due, so delayed posts within that second run too.
 */
package com.synotor.trueorfalse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Both overloads cast the view to TextView and return its text as a String; an id missing from
     * the layout gives a NullPointerException.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void splashOpensTheMainScreenWhoseBackAsksBeforeLeaving() throws Exception {
        MainActivity main = Start.launch();
        assertEquals("Your score", text(main, R.id.yourScoreLabelTextView));
        assertEquals("0", text(main, R.id.scoreValueTextView));
        assertEquals("True or False", text(main, R.id.gameNameTextView));
        assertEquals("Play", text(main, R.id.playButton));

        // Back must not leave at once but show a Quit dialog; No closes it and keeps the activity,
        // and a second Back answered with Yes finishes it.
        main.onBackPressed();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Quit", text(dialog, R.id.popupTitleLabelTextView));
        assertEquals("No", text(dialog, R.id.negativeActionButton));
        dialog.findViewById(R.id.negativeActionButton).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        idle();
        // The dialog is fetched again because the second Back shows a new dialog.
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Yes", text(dialog, R.id.positiveActionButton));
        dialog.findViewById(R.id.positiveActionButton).performClick();
        idle();
        assertTrue(main.isFinishing());
    }
}
