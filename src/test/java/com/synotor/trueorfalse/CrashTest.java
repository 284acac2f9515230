/*
 * Checks the crash handling. An uncaught exception on the main thread opens the crash screen and
 * kills the process, and the screen's Close restarts the app at the main screen in a fresh task.
 * The second test checks that while the crash screen opened less than two seconds ago, a further
 * crash opens nothing. crash() calls the installed default handler directly and returns the
 * activity the application then started, or null if it started none.
 */
package com.synotor.trueorfalse;

import static com.synotor.trueorfalse.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {
    /** Crashes the main thread the way the runtime does: through the default handler. */
    private static Intent crash() {
        // The handler is called directly, with the main looper's thread, rather than by throwing
        // on that thread.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Looper.getMainLooper().getThread(), new IllegalStateException("boom"));
        // This is null when the handler started no activity, which the second test relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aCrashOpensTheCrashScreenWhoseCloseRestartsAtTheMainScreen() throws Exception {
        Start.launch();
        Intent opened = crash();
        assertEquals(CrashActivity.class.getName(), opened.getComponent().getClassName());
        // ShadowProcess records a killProcess call for this pid.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, opened).setup().get();
        assertEquals("Something went wrong. Please try again.", text(screen, R.id.errorMessageTextView));
        assertEquals("Close", text(screen, R.id.closeButton));
        screen.findViewById(R.id.closeButton).performClick();
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must be exactly new-task plus clear-task, so the crash screen's task is
        // replaced by the main screen's.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(screen.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Play", text(main, R.id.playButton));
    }

    @Test
    public void withinTwoSecondsOfTheCrashScreenACrashIsPassedOn() throws Exception {
        // No screen is launched first, and the handler still opens the crash screen.
        assertEquals(CrashActivity.class.getName(), crash().getComponent().getClassName());
        // One second after the screen opened, which is inside the two-second window, the crash is
        // passed on and nothing is started.
        Thread.sleep(1000);
        assertNull(crash());
        // Two seconds after the screen opened (but not after the last crash) it opens again.
        Thread.sleep(1100);
        assertEquals(CrashActivity.class.getName(), crash().getComponent().getClassName());
    }
}
