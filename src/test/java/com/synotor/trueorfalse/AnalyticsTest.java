/*
 * Drives the app through the splash and main screens, a game that is quit, a logout, a failed
 * login and a language pick, then checks the analytics events logged under the "FirebaseAnalytics"
 * tag. The list must match exactly, so a missing, extra or reordered event fails the test. tap()
 * clicks and then drains the main looper, so work posted by a click, and any event it logs, lands
 * before the next step. next() builds the screen that an activity last started from the intent it
 * recorded.
 */
package com.synotor.trueorfalse;

import static com.synotor.trueorfalse.StartTest.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.synotor.trueorfalse.data.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Reads Robolectric's captured log for the analytics tag. Each message is one whole event
     * line, such as "event screen_view Bundle[{...}]", and is compared as a string below.
     */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics"))
            events.add(item.msg);
        return events;
    }

    private static void tap(View view) {
        // Without the idle() that follows, dialogs and events posted by the click would not exist
        // yet when the test looks for them.
        view.performClick();
        idle();
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the recorded intent from the queue, so each started
        // screen is built once, from the activity that really started it.
        T next = Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return next;
    }

    /** Each event is logged once, in order: the tracker is added once, by the first screen. */
    @Test
    public void screensGamesAccountsAndLanguageReachTheAnalytics() throws Exception {
        MainActivity main = Start.launch();
        tap(main.findViewById(R.id.playButton));
        GameActivity game = next(main, GameActivity.class);
        tap(game.findViewById(R.id.pauseButton));
        // The pause dialog's Quit opens a confirmation, and its positive button ends the game,
        // which is the step that logs level_end with "Quit Half Game".
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.quitGameButton));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveActionButton));

        UserPrefs.setUserId(7); // signed in, so that settings offers Log out
        tap(main.findViewById(R.id.settingsButton));
        SettingsActivity settings = next(main, SettingsActivity.class);
        tap(settings.findViewById(R.id.logoutButton));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveActionButton));
        // The login screen is started by the settings activity, not the main one, so next() reads
        // the intent from settings.
        tap(settings.findViewById(R.id.loginButton));
        LoginActivity login = next(settings, LoginActivity.class);
        ((EditText) login.findViewById(R.id.usernameEditText)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("secret1");
        tap(login.findViewById(R.id.loginButton));
        // The login result arrives asynchronously, so this polls up to 50 times, 100 ms apart
        // (about 5 s), draining the looper each time until a login event appears. The assertion
        // then expects the label Fail.
        for (int i = 0; i < 50 && events().stream().noneMatch(e -> e.startsWith("event login")); i++) {
            Thread.sleep(100);
            idle();
        }
        // The expected last event names Deutsch for the first cell of the language grid.
        tap(((ViewGroup) settings.findViewById(R.id.languageGridView)).getChildAt(0));

        // SplashActivity's screen_view comes from Start.launch(). Each screen appears once, which
        // would fail if the screen tracker were registered more than once.
        assertEquals(Arrays.asList(
                "event screen_view Bundle[{firebase_screen_class=SplashActivity}]",
                "event screen_view Bundle[{firebase_screen_class=MainActivity}]",
                "event level_start Bundle[{Label=Normal, Action=MainActivity}]",
                "event screen_view Bundle[{firebase_screen_class=GameActivity}]",
                "event level_end Bundle[{Label=-, Action=Quit Half Game}]",
                "event screen_view Bundle[{firebase_screen_class=SettingsActivity}]",
                "event log_out Bundle[{Label=Success, Action=Normal}]",
                "event screen_view Bundle[{firebase_screen_class=LoginActivity}]",
                "event login Bundle[{Label=Fail, Action=Normal}]",
                "event Other_Languages Bundle[{Label=-, Action=Deutsch}]"), events());
    }
}
