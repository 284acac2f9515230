/*
 * Robolectric tests for UserPrefs' mapping of language and country to a locale and a question
 * region, for QuestionSyncTask's per-language check every five days, and for its version check
 * against a local GameServer. Each test calls App.resetManager first, so prefs stored by an
 * earlier test do not carry over into the next one.
 */
package com.synotor.trueorfalse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.synotor.trueorfalse.api.API;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.utils.update.QuestionSyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import gameserver.GameServer;

/** The rules the settings jobs rest on. The device locale here is en_US. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    @Test
    public void localeAndRegionRules() {
        App.resetManager();
        assertEquals("en_US", UserPrefs.getCurrentLocale());
        assertEquals("en", UserPrefs.getLanguageCode());
        assertEquals("All", UserPrefs.getSavedRegion());

        // The country decides the region: GB or UK gives EN-UK, US gives EN-US, and AU, which has
        // no region of its own, falls back to All.
        UserPrefs.setRegionFromLocale("en", "GB");
        assertEquals("EN-UK", UserPrefs.getSavedRegion());
        UserPrefs.setRegionFromLocale("en_UK", "UK");
        assertEquals("EN-UK", UserPrefs.getSavedRegion());
        UserPrefs.setRegionFromLocale("en_US", "US");
        assertEquals("EN-US", UserPrefs.getSavedRegion());
        UserPrefs.setRegionFromLocale("en", "AU");
        assertEquals("All", UserPrefs.getSavedRegion());

        // The chosen language keeps the device country, so es on an en_US device becomes es_US.
        UserPrefs.setLanguage("es");
        assertEquals("es_US", UserPrefs.getCurrentLocale());
        assertEquals("es", UserPrefs.getLanguageCode());
        // MX maps to ES-AL, Spain to ES-ES, and FR, which has no Spanish region, to All.
        UserPrefs.setRegionFromLocale("es", "MX");
        assertEquals("ES-AL", UserPrefs.getSavedRegion());
        UserPrefs.setRegionFromLocale("es_ES", "ES");
        assertEquals("ES-ES", UserPrefs.getSavedRegion());
        UserPrefs.setRegionFromLocale("es", "FR");
        assertEquals("All", UserPrefs.getSavedRegion());

        UserPrefs.setRegionFromLocale("es", "MX");
        // Changing the language drops the Spanish region back to All, and br maps to the pt_PT
        // locale.
        UserPrefs.setLanguage("br");
        assertEquals("pt_PT", UserPrefs.getCurrentLocale());
        assertEquals("pt", UserPrefs.getLanguageCode());
        assertEquals("All", UserPrefs.getSavedRegion());

        // ru falls back to English, and the country taken from the default locale picks en_US or
        // en_UK.
        UserPrefs.setLanguage("ru");
        assertEquals("en_US", UserPrefs.getCurrentLocale());
        assertEquals("en", UserPrefs.getLanguageCode());
        Locale.setDefault(new Locale("ru", "GB")); // a device in the United Kingdom
        UserPrefs.setLanguage("ru");
        assertEquals("en_UK", UserPrefs.getCurrentLocale());
        Locale.setDefault(Locale.US);
    }

    @Test
    public void questionCheckIsDueOnceInFiveDaysForEachLanguage() {
        App.resetManager();
        // The first call is due and books the next check, so a second call right after it is not
        // due.
        assertTrue(QuestionSyncTask.shouldCheckForUpdate());
        assertFalse(QuestionSyncTask.shouldCheckForUpdate());
        long next = UserPrefs.getPref("user_prefs_next_update_en", 0L);
        long ahead = next - System.currentTimeMillis();
        // The next check lies five days ahead; the two-hour tolerance absorbs clock differences
        // such as a daylight-saving shift.
        assertTrue("" + ahead, Math.abs(ahead - TimeUnit.DAYS.toMillis(5)) < TimeUnit.HOURS.toMillis(2));

        // Each language keeps its own next-update key, so German is due at once while English
        // stays booked.
        UserPrefs.setLanguage("de_DE");
        assertTrue(QuestionSyncTask.shouldCheckForUpdate());
        assertFalse(QuestionSyncTask.shouldCheckForUpdate());
        UserPrefs.setLanguage("en_US");
        assertFalse(QuestionSyncTask.shouldCheckForUpdate());

        // A next-update time already in the past makes the check due again.
        UserPrefs.savePref("user_prefs_next_update_en", System.currentTimeMillis() - 1000);
        assertTrue(QuestionSyncTask.shouldCheckForUpdate());
    }

    /** Runs one version check as the screens do; returns what it reported, or null. */
    private static Boolean versionCheck(boolean manual) throws InterruptedException {
        // A one-element array lets the anonymous listener hand its result back out of the
        // callback.
        final Boolean[] result = {null};
        QuestionSyncTask task = new QuestionSyncTask(new QuestionSyncTask.UpdateListener() {
            @Override public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override public void onDatabaseUpdated(boolean success) {
            }

            @Override public void onVersionChecked(boolean updateAvailable, boolean showUI) {
                // The task is built with false and no UI, so showUI must equal the manual
                // argument.
                assertEquals(manual, showUI);
                result[0] = updateAvailable;
            }
        }, false);
        task.startVersionCheck();
        // Polls for up to 100 × 50 ms, about 5 s, idling the main looper so the listener callback
        // can run.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            StartTest.idle();
        }
        task.detach();
        return result[0];
    }

    @Test
    public void onlyAStrictlyNewerServerVersionOffersQuestions() throws Exception {
        App.resetManager();
        GameServer server = GameServer.start();
        server.reset();
        // After the reset the stored version is 124: the server offers questions over 124, but not
        // over 125 or 126, so only a strictly newer version counts.
        assertEquals(124, UserPrefs.getOnlineVersion());
        assertEquals(Boolean.TRUE, versionCheck(false));
        UserPrefs.setOnlineVersion(125);
        assertEquals(Boolean.FALSE, versionCheck(false));
        UserPrefs.setOnlineVersion(126);
        assertEquals(Boolean.FALSE, versionCheck(false));

        // Even version 1 gets no offer under maintenance, and the reply sets API.isOnMaintenance
        // instead.
        UserPrefs.setOnlineVersion(1);
        server.setMaintenance(true);
        try {
            assertEquals(Boolean.FALSE, versionCheck(false));
            assertTrue(API.isOnMaintenance);
        } finally {
            // Maintenance is switched off in finally, so a failed assertion does not leave the
            // server in maintenance for later tests.
            server.setMaintenance(false);
        }
    }
}
