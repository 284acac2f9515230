/*
 * Drives the settings screen and the update checks under Robolectric. Each test begins with
 * Start.launch and moves between screens with open, which clicks a button and builds the activity
 * that click started. The helpers here, some shared with other tests, read views (flag,
 * background), wait for dialogs posted by background threads (nextDialog) and read question texts
 * straight from the SQLite files (questionTexts). Static state survives from one test to the next,
 * so freshStatics resets it before each test and noStoreUpdate puts the store version code back
 * after each one.
 */
package com.synotor.trueorfalse;

import static com.synotor.trueorfalse.StartTest.idle;
import static com.synotor.trueorfalse.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.model.Question;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.utils.SoundManager;
import com.synotor.trueorfalse.utils.update.QuestionSyncTask;
import com.synotor.trueorfalse.utils.update.StoreLookup;
import com.synotor.trueorfalse.utils.update.UpdateChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Every MediaPlayer the shadow creates during this test, in creation order, so the last entry
     * is the newest player; JUnit builds a new test instance, and so a new list, for each test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /** Statics outlive a test's app: point them at this one. */
    @Before
    public void freshStatics() throws Exception {
        // Cleared before every launch; the update tests expect the check to run, and its dialog to
        // appear, at each test's own launch.
        UpdateChecker.checkStarted = false;
        new QuestionSyncTask(null, false).detach();
        App.resetManager();
        SoundManager.stopMusic();
        // The SoundManager instance is private, so it is read by reflection and registered as a
        // listener on this test's preferences; the music test needs the box's preference change to
        // reach it. The cast throws ClassCastException if that instance is no such listener.
        Field f = SoundManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        UserPrefs.registerPrefsListener((SharedPreferences.OnSharedPreferenceChangeListener) f.get(null));
        // Robolectric's ShadowMediaPlayer rejects a data source it has no MediaInfo for, so every
        // source gets a default one and the app's players can be prepared and started without real
        // audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void noStoreUpdate() {
        // aNewerAppVersionOffersTheStoreLink raises the store version code by one; putting it back
        // to the build's own code keeps later tests from seeing an app update offer.
        StoreLookup.setStoreVersionCode(BuildConfig.VERSION_CODE);
    }

    /**
     * The Intent is taken from the shadow of from, so the button must start its screen from that
     * activity during the click or the idle after it; setup() then runs create, start and resume.
     * The controller is returned so a caller can drive it further, as the rotation test does.
     */
    static <T extends Activity> ActivityController<T> open(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        idle();
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup();
    }

    /**
     * Indexes follow the grid's order, which the language test checks as Deutsch, English,
     * English, Español, Français, Italiano, Português; index 4 is the French flag.
     */
    static View flag(SettingsActivity settings, int index) {
        return ((ViewGroup) settings.findViewById(R.id.languageGridView)).getChildAt(index);
    }

    /** Waits (AsyncTasks run on real threads) for a message dialog other than previous to show. */
    static Dialog nextDialog(Dialog previous) throws InterruptedException {
        // Each round sleeps 50 ms of real time for background threads, then idles the main looper
        // so their results are posted; 100 rounds give about five seconds. Requiring popupTextView
        // skips dialogs of other layouts, and comparing with previous keeps an earlier dialog that
        // is still showing from matching again.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d != previous && d.isShowing() && d.findViewById(R.id.popupTextView) != null) return d;
        }
        throw new AssertionError("no dialog");
    }

    /** The question texts of a questions file, read as the app reads them. */
    static Set<String> questionTexts(String path) {
        Set<String> texts = new HashSet<>();
        // The path is relative to the working directory, the project root in these tests; rows of
        // table food go through Question.fromCursor as the app's rows do, and equal texts collapse
        // into one entry of the set.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT * FROM food", null)) {
            while (c.moveToNext()) texts.add(Question.fromCursor(c).questionText);
        } finally {
            db.close();
        }
        return texts;
    }

    /**
     * Throws ClassCastException if the background of the root activity_main view is not a plain
     * ColorDrawable.
     */
    static int background(Activity screen) {
        return ((ColorDrawable) screen.findViewById(R.id.activity_main).getBackground()).getColor();
    }

    @Test
    public void soundAndMusicBoxesPersistAndTheMusicFollowsItsBox() throws Exception {
        MainActivity main = Start.launch();
        SettingsActivity settings = open(main, R.id.settingsButton, SettingsActivity.class).get();
        // The newest player is the music already running when settings opens.
        MediaPlayer playing = players.get(players.size() - 1);
        assertTrue(playing.isPlaying());
        CheckBox music = settings.findViewById(R.id.musicCheckBox);
        CheckBox sound = settings.findViewById(R.id.soundsCheckBox);
        assertTrue(music.isChecked() && sound.isChecked());

        music.performClick();
        sound.performClick();
        idle();
        // With the music box off, that player must reach END, the state the shadow records after
        // release; with the sounds box off, the test expects playEffect to return -1.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        assertEquals(-1, SoundManager.playEffect(SoundManager.SoundEffect.SOUND_CORRECT_ANSWER));
        // A new settings activity is built here, so unchecked boxes show that the choice was saved
        // and not just left on the old views.
        settings = open(main, R.id.settingsButton, SettingsActivity.class).get();
        assertFalse(((CheckBox) settings.findViewById(R.id.musicCheckBox)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.soundsCheckBox)).isChecked());

        settings.findViewById(R.id.musicCheckBox).performClick();
        idle();
        // Checking music again must start a newly created player, not the released one.
        assertNotSame(playing, players.get(players.size() - 1));
        assertTrue(players.get(players.size() - 1).isPlaying());
    }

    @Test
    public void lightAndDarkRecolourThisScreenAndLaterOnesAndPersist() throws Exception {
        MainActivity main = Start.launch();
        SettingsActivity settings = open(main, R.id.settingsButton, SettingsActivity.class).get();
        // The screen starts on the dark theme, and the image of the chosen theme is disabled so
        // that it cannot be picked again.
        int dark = settings.getColor(R.color.backgroundColorDarkTheme), light = settings.getColor(R.color.backgroundColorLightTheme);
        assertEquals(dark, background(settings));
        assertFalse(settings.findViewById(R.id.themeOptionDarkImageView).isEnabled());

        settings.findViewById(R.id.themeOptionLightContainer).performClick();
        idle();
        assertEquals(light, background(settings));
        assertFalse(settings.findViewById(R.id.themeOptionLightImageView).isEnabled());
        assertTrue(settings.findViewById(R.id.themeOptionDarkImageView).isEnabled());
        // MainActivity stays alive below settings, and its title must change colour at once;
        // StatsActivity, opened afterwards, must start light.
        assertEquals(settings.getColor(R.color.textColorLightTheme), ((TextView) main.findViewById(R.id.gameNameTextView)).getCurrentTextColor());
        assertEquals(light, background(open(main, R.id.statisticsButton, StatsActivity.class).get()));

        settings = open(main, R.id.settingsButton, SettingsActivity.class).get();
        assertEquals(light, background(settings));
        assertFalse(settings.findViewById(R.id.themeOptionLightImageView).isEnabled());
    }

    @Test
    public void aFlagSwitchesEveryLabelAndEnglishFollowsTheRegion() throws Exception {
        MainActivity main = Start.launch();
        SettingsActivity settings = open(main, R.id.settingsButton, SettingsActivity.class).get();
        ViewGroup grid = settings.findViewById(R.id.languageGridView);
        // Index 1 is the starting language and so the only disabled flag; the second English flag,
        // index 2, is picked later and saves region EN-UK.
        String[] titles = {"Deutsch", "English", "English", "Español", "Français", "Italiano", "Português"};
        assertEquals(titles.length, grid.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], flag(settings, i).findViewById(R.id.flagImageView).getContentDescription());
            assertEquals(i != 1, flag(settings, i).isEnabled());
        }

        flag(settings, 0).performClick();
        idle();
        assertEquals("Einstellungen", text(settings, R.id.settingsLabelTextView));
        assertEquals("Sprache", text(settings, R.id.languaLabelTextView));
        assertFalse(flag(settings, 0).isEnabled());
        assertTrue(flag(settings, 1).isEnabled());
        // The language must reach the live main screen, later screens and the question source: the
        // drawn question has to come from the German file and not the English one. The question
        // text serves as the assertion message.
        assertEquals("Spielen", text(main, R.id.playButton));
        assertEquals("Statistiken", text(open(main, R.id.statisticsButton, StatsActivity.class).get(), R.id.statisticsLabelTextView));
        String question = text(open(main, R.id.playButton, GameActivity.class).get(), R.id.questionTextView);
        assertTrue(question, questionTexts("src/main/assets/questions-de.sqlite").contains(question));
        assertFalse(question, questionTexts("src/main/assets/questions-en.sqlite").contains(question));

        flag(settings, 2).performClick();
        idle();
        assertEquals("Settings", text(settings, R.id.settingsLabelTextView));
        // Picking the other English flag switches the labels back to English and stores EN-UK; the
        // two other flags then become selectable.
        assertEquals("EN-UK", UserPrefs.getSavedRegion());
        assertFalse(flag(settings, 2).isEnabled());
        assertTrue(flag(settings, 1).isEnabled() && flag(settings, 0).isEnabled());
    }

    @Test
    public void newerServerQuestionsAreDownloadedRestartTheMainScreenAndCanBeDrawn() throws Exception {
        GameServer.start().reset();
        MainActivity main = Start.launch();
        Dialog offer = nextDialog(null);
        assertEquals("New questions are available. Download them now?", text(offer, R.id.popupTextView));
        offer.findViewById(R.id.positiveActionButton).performClick();
        // Passing offer makes the wait skip the accepted offer, which can still be the latest
        // dialog while the download runs.
        Dialog done = nextDialog(offer);
        assertEquals("Questions updated successfully.", text(done, R.id.popupTextView));
        done.findViewById(R.id.popupButton).performClick();
        idle();
        // Dismissing the success message finishes MainActivity and starts a new MainActivity; that
        // Intent is used to build the new screen below.
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // The server's English file minus the bundled one must leave exactly one text, and a draw
        // with ids 1 to 18 as the third argument must return it, so the downloaded question is
        // stored and can be drawn.
        Set<String> added = questionTexts("stubs/server/questions/questions-en.sqlite");
        added.removeAll(questionTexts("src/main/assets/questions-en.sqlite"));
        ArrayList<Long> bundledIds = new ArrayList<>();
        for (long id = 1; id <= 18; id++) bundledIds.add(id);
        assertEquals(added, Collections.singleton(App.getManager().getRandomQuestion(-1, "All", bundledIds).questionText));

        main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        SettingsActivity settings = open(main, R.id.settingsButton, SettingsActivity.class).get();
        settings.findViewById(R.id.updateButton).performClick();
        // Once the download is done, a manual check from settings must report that nothing newer
        // exists.
        assertEquals("You already have the latest questions.", text(nextDialog(done), R.id.popupTextView));
    }

    @Test
    public void aNewerAppVersionOffersTheStoreLink() throws Exception {
        // One above the build's version code makes the store copy look newer.
        StoreLookup.setStoreVersionCode(BuildConfig.VERSION_CODE + 1);
        MainActivity main = Start.launch();
        Dialog dialog = nextDialog(null);
        assertEquals("A new version is available. Update now?", text(dialog, R.id.popupTextView));
        assertEquals("Later", text(dialog, R.id.negativeActionButton));
        dialog.findViewById(R.id.positiveActionButton).performClick();
        idle();
        // The positive button must open the store page through an ACTION_VIEW market URI for the
        // app's package.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.synotor.trueorfalse", store.getDataString());
    }

    @Test
    public void rateOpensTheStorePageAndFeedbackTheMailChooser() throws Exception {
        SettingsActivity settings = open(Start.launch(), R.id.settingsButton, SettingsActivity.class).get();
        settings.findViewById(R.id.rateButton).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.synotor.trueorfalse", rate.getDataString());

        settings.findViewById(R.id.feedbackButton).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The feedback mail is wrapped in a chooser, and the ACTION_SEND Intent itself is the
        // chooser's EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("True or False - Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String report = mail.getStringExtra(Intent.EXTRA_TEXT);
        // 35 is the SDK level the test expects Robolectric to run; the DB version in the report
        // must equal UserPrefs.getOnlineVersion().
        assertTrue(report, report.contains("System Version: 35") && report.contains("DB Version: " + UserPrefs.getOnlineVersion()));
    }

    @Test
    public void turningTheDeviceRebuildsTheLayoutKeepingTextsThemeAndState() throws Exception {
        MainActivity main = Start.launch();
        ActivityController<SettingsActivity> controller = open(main, R.id.settingsButton, SettingsActivity.class);
        SettingsActivity settings = controller.get();
        // Three choices are made before the turn: the light theme, music off and French (flag 4).
        settings.findViewById(R.id.themeOptionLightContainer).performClick();
        settings.findViewById(R.id.musicCheckBox).performClick();
        flag(settings, 4).performClick();
        idle();
        View before = settings.findViewById(R.id.activity_main);

        // setQualifiers switches the application's resources to landscape, and configurationChange
        // then hands a copy of that configuration to the settings activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(settings.getResources().getConfiguration()));
        idle();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, settings.getResources().getConfiguration().orientation);
        // settings is not fetched again, so the same activity object must now hold a new root
        // view: it inflated its layout again and kept the language, theme, music box and selected
        // flag.
        assertNotSame(before, settings.findViewById(R.id.activity_main));
        assertEquals("Paramètres", text(settings, R.id.settingsLabelTextView));
        assertEquals("Musique de fond", text(settings, R.id.musicLabelTextView));
        assertEquals(settings.getColor(R.color.backgroundColorLightTheme), background(settings));
        assertFalse(((CheckBox) settings.findViewById(R.id.musicCheckBox)).isChecked());
        assertFalse(settings.findViewById(R.id.themeOptionLightImageView).isEnabled());
        assertFalse(flag(settings, 4).isEnabled());

        before = main.findViewById(R.id.activity_main);
        // Here MainActivity is not driven through a kept controller, so its configuration change
        // is delivered by calling onConfigurationChanged directly; it too must rebuild and show
        // the French label.
        main.onConfigurationChanged(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        idle();
        assertNotSame(before, main.findViewById(R.id.activity_main));
        assertEquals("Jouer", text(main, R.id.playButton));
    }
}
