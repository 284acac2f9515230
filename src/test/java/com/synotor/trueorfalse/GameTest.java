/*
 * Plays games through the real screens and checks the rules beneath them: question picking, saved
 * progress, scoring, levels, week scores and question history. idle(ms) advances the main looper's
 * clock, and through the instrumented package that clock is also the game's. timeLeft() waits
 * until answers are accepted and reads the timer bar. play() walks ten questions by a plan string
 * and returns the score it expects, which the tests compare with results, statistics and the main
 * screen. Tests share app singletons such as the preferences and the question database, so @Before
 * resets the database manager.
 */
package com.synotor.trueorfalse;

import static com.synotor.trueorfalse.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.synotor.trueorfalse.data.GameProgress;
import com.synotor.trueorfalse.data.StatsStore;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.database.QuestionDatabase;
import com.synotor.trueorfalse.dialog.PauseDialog;
import com.synotor.trueorfalse.model.Question;
import com.synotor.trueorfalse.supers.App;
import com.synotor.trueorfalse.utils.SoundManager;
import com.synotor.trueorfalse.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

/**
 * The game's jobs from the main screen, and the rules they rest on. The app's own classes are
 * instrumented so that its System.currentTimeMillis() game clock follows the looper's clock, and
 * frames take 5 ms so that the 10 ms clock ticks do not race the clock ahead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.synotor.trueorfalse"})
public class GameTest {
    /** Right (R), wrong (W) or no answer (T) per question. */
    static final String PLAN = "RWRTRRWRRW";

    // This is set by launch() and used as the starting screen for next() and for reading the main
    // screen's score.
    MainActivity main;

    @Before
    public void reset() {
        App.resetManager(); // the question database of this test's own app, not a previous one's
    }

    static void idle(long ms) {
        // Runs everything due within ms of looper time. Since the game clock follows the looper,
        // game time moves by exactly that amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    MainActivity launch() throws Exception {
        main = Start.launch();
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(5));
        return main;
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        // The started screen's class is asserted before it is built, so a wrong navigation fails
        // here rather than on a missing view.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static int timeLeft(GameActivity game) {
        // Steps 10 ms at a time, up to 500 steps (5 s), until the True box is enabled, meaning the
        // question accepts answers. If the box is already enabled, it reads the bar at once. The
        // bar's progress is the time left out of 20000 ms, which play() uses.
        for (int i = 0; i < 500 && !game.findViewById(R.id.trueBox).isEnabled(); i++) idle(10);
        return ((ProgressBar) game.findViewById(R.id.pb_timer)).getProgress();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Plays a game to its end, answering per plan after waitMs; returns the expected score. */
    static long play(GameActivity game, String plan, long waitMs) {
        long score = 0;
        // A question id seen twice makes add() return false and the assertion fail.
        HashSet<Long> ids = new HashSet<>();
        for (int q = 0; q < 10; q++) {
            timeLeft(game);
            assertEquals("Question " + (q + 1) + "/10", text(game, R.id.questionLabelTextView));
            Question asked = game.currentQuestion;
            assertTrue(ids.add(asked.questionId));
            assertEquals(asked.questionText, text(game, R.id.questionTextView));
            // truth tells whether the shown answer is the correct one, so tapping True is right
            // exactly when truth holds.
            boolean truth = text(game, R.id.answerTextView).equals(asked.correctAnswer);
            char how = plan.charAt(q);
            // For T it waits the full 20 s so the time runs out. For the others it waits waitMs
            // before tapping.
            idle(how == 'T' ? 20000 : waitMs);
            // Points come from the time used when tapped. With waitMs 2000, 20000 minus about
            // 18000 left gives 2000 ms used. Wrong and timed-out answers score 0.
            long points = how == 'R' ? StatsStore.scoreFromTime(20000 - timeLeft(game), 0) : 0;
            if (how != 'T') {
                // This taps True when answering right on a true pair or wrong on a false one. For
                // example, W with truth false taps True.
                game.findViewById((how == 'R') == truth ? R.id.trueBox : R.id.falseBox).performClick();
                // At 900 ms after the tap the label still reads "Answer". By 1100 ms the answer
                // has been judged and the marks are shown.
                idle(900);
                assertEquals("Answer", text(game, R.id.answerLabelTextView)); // judged after a second
                idle(200);
                boolean onTrue = (how == 'R') == truth;
                // The True side uses correctImageView and incorrectImageView, and the False side
                // uses their Right-suffixed twins.
                assertEquals(how == 'R', shown(game, onTrue ? R.id.correctImageView : R.id.correctRightImageView));
                assertEquals(how == 'W', shown(game, onTrue ? R.id.incorrectImageView : R.id.incorrectRightImageView));
                if (how == 'R') assertEquals(StringUtils.formatNumber(points), text(game, R.id.animatedPointsTextView));
            } else {
                // On a timeout, neither wrong mark may show.
                idle(300);
                assertFalse(shown(game, R.id.incorrectImageView) || shown(game, R.id.incorrectRightImageView));
            }
            assertEquals("Correct answer", text(game, R.id.answerLabelTextView));
            assertEquals(asked.correctAnswer, text(game, R.id.answerTextView));
            score += points;
            // One more second lets the score label catch up with the running total.
            idle(1000);
            assertEquals(StringUtils.formatNumber(score), text(game, R.id.scoreValueTextView));
        }
        idle(2000); // the next question, or the ad stand-in and the results screen
        assertTrue(game.isFinishing());
        return score;
    }

    @Test
    public void aGameOfTenReachesTheResultsAndTheMainScreenScore() throws Exception {
        launch().findViewById(R.id.playButton).performClick();
        GameActivity game = next(main, GameActivity.class);
        long score = play(game, PLAN, 2000);
        // PLAN has six R, all tapped after 2000 ms, so the expected total is six times the same
        // points.
        assertEquals(6 * StatsStore.scoreFromTime(2000, 0), score);

        FinalScreenActivity results = next(game, FinalScreenActivity.class);
        assertEquals("Well done!", text(results, R.id.winnerLoserLabel));
        assertEquals(StringUtils.formatNumber(score), text(results, R.id.scoreTextView));
        // Six R out of ten questions gives "6/10". W and T both count as not correct.
        assertEquals("6/10", text(results, R.id.resultsQuestionsTextView));
        ViewGroup faces = results.findViewById(R.id.resultsFacesContainer);
        assertEquals(10, faces.getChildCount());
        for (int q = 0; q < 10; q++) {
            ImageView face = faces.getChildAt(q).findViewById(R.id.itemImageView);
            // The happy face is shown only for R, and both W and T show the sad face.
            assertEquals(PLAN.charAt(q) == 'R' ? R.drawable.face_happy_list : R.drawable.face_sad_list,
                    shadowOf(face.getDrawable()).getCreatedFromResId());
        }

        shadowOf(results).setIsTaskRoot(false); // it sits above the main screen
        results.findViewById(R.id.quitButton).performClick();
        assertTrue(results.isFinishing());
        // main is not driven by a controller, so onResume is called by hand to make it reload the
        // stored score.
        main.onResume(); // the main screen is back on top
        assertEquals(StringUtils.formatNumber(score), text(main, R.id.scoreValueTextView));
    }

    @Test
    public void pauseHoldsTheClockResumeGoesOnAndQuitEndsTheGame() throws Exception {
        launch().findViewById(R.id.playButton).performClick();
        GameActivity game = next(main, GameActivity.class);
        timeLeft(game);
        idle(3000);
        // About 17000 ms are left after the 3 s idle.
        int left = timeLeft(game);
        game.findViewById(R.id.pauseButton).performClick();
        idle(500);
        Dialog pause = ShadowDialog.getLatestDialog();
        assertTrue(pause instanceof PauseDialog && pause.isShowing());
        assertEquals("Paused", text(pause, R.id.popupTitleLabelTextView));
        assertEquals("Resume", text(pause, R.id.resumeButton));
        assertEquals("Quit", text(pause, R.id.quitGameButton));
        // Thirty seconds paused is longer than a question's 20 s, yet the bar must not move.
        idle(30000);
        assertEquals(left, timeLeft(game));
        pause.findViewById(R.id.soundsCheckBox).performClick(); // the settings screen's settings
        pause.findViewById(R.id.musicCheckBoxCheckBox).performClick();
        // One click each turns both off, so both started on.
        assertFalse(UserPrefs.isSoundEnabled() || UserPrefs.isMusicEnabled());

        pause.findViewById(R.id.resumeButton).performClick();
        idle(1000);
        assertFalse(pause.isShowing());
        // The clock runs again after Resume, taking some but less than the whole second idled.
        assertTrue(timeLeft(game) < left && timeLeft(game) > left - 1000);

        // Back opens the same pause dialog as the pause button.
        game.onBackPressed();
        idle(500);
        pause = ShadowDialog.getLatestDialog();
        assertTrue(pause instanceof PauseDialog && pause.isShowing());
        pause.findViewById(R.id.quitGameButton).performClick();
        idle(500);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to quit?", text(confirm, R.id.popupTextView));
        // The negative button closes only the confirmation. The pause dialog stays and the game
        // goes on.
        confirm.findViewById(R.id.negativeActionButton).performClick();
        idle(500);
        assertFalse(confirm.isShowing());
        assertTrue(pause.isShowing());
        assertFalse(game.isFinishing());
        pause.findViewById(R.id.quitGameButton).performClick();
        idle(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveActionButton).performClick();
        idle(1000);
        assertFalse(pause.isShowing());
        assertTrue(game.isFinishing());
    }

    @Test
    public void withAScreenReaderTheClockStartsAfterItsDelayAlsoWhenThatDelayEndsInAPause() throws Exception {
        // Enabling the accessibility manager and touch exploration, as a screen reader does, makes
        // the game hold input back for a delay.
        AccessibilityManager reader = (AccessibilityManager) App.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(reader).setEnabled(true);
        shadowOf(reader).setTouchExplorationEnabled(true);
        launch().findViewById(R.id.playButton).performClick();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        GameActivity game = controller.get();
        timeLeft(game);
        // inputEnabled is still false here, while the reader delay runs, even though timeLeft()
        // has returned.
        assertFalse(game.inputEnabled);
        controller.pause();
        idle(3000); // the delay ends while the game is paused
        controller.resume();
        // When the delay ended during the pause, resuming must still enable input.
        assertTrue(game.inputEnabled);
        // Twenty-one seconds exceeds the 20 s per question, so the question times out and shows
        // its answer.
        idle(21000);
        assertEquals("Correct answer", text(game, R.id.answerLabelTextView)); // the time ran out
    }

    @Test
    public void statisticsShowTheGamePlayed() throws Exception {
        launch().findViewById(R.id.playButton).performClick();
        GameActivity game = next(main, GameActivity.class);
        // Every answered question takes 1000 ms here, which the game-time figures below rest on.
        long score = play(game, PLAN, 1000);
        next(game, FinalScreenActivity.class).finish();
        main.findViewById(R.id.statisticsButton).performClick();
        StatsActivity stats = next(main, StatsActivity.class);
        assertEquals(StringUtils.formatNumber(score), text(stats, R.id.scoreTextView));
        // PLAN has 6 R, 3 W and 1 T, so 6 are correct and 4 are wrong, with T counted as wrong.
        assertEquals("6", text(stats, R.id.correctAnswersValueTextView));
        assertEquals("4", text(stats, R.id.wrongAnswersValueTextView));
        assertEquals("1", text(stats, R.id.gamesPlayedValueTextView));
        assertEquals("10", text(stats, R.id.questionsAnsweredValueTextView));
        assertEquals("60%", text(stats, R.id.accuracyLabel));
        assertEquals("0:29", text(stats, R.id.fastestGameValueTextView)); // 9 x 1 s + 20 s
        // After one game, fastest equals slowest and best equals worst.
        assertEquals("0:29", text(stats, R.id.slowestGameValueTextView));
        assertEquals(StringUtils.formatNumber(score), text(stats, R.id.bestGameValueTextView));
        assertEquals(StringUtils.formatNumber(score), text(stats, R.id.worstGameValueTextView));
    }

    @Test
    public void soundsPlayWhenOnAndNoneWhenOff() throws Exception {
        // The pool is a private static field, read by reflection so its shadow can report which
        // sounds played.
        java.lang.reflect.Field field = SoundManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(null));
        pool.clearPlayed();
        launch().findViewById(R.id.playButton).performClick();
        GameActivity game = next(main, GameActivity.class);
        play(game, PLAN, 1000);
        FinalScreenActivity results = next(game, FinalScreenActivity.class);
        int[] sounds = {R.raw.selected_answer, R.raw.correct_answer, R.raw.incorrect_answer, R.raw.final_won};
        // Six out of ten counts as a win ("Well done!" above), so final_won plays and final_lost
        // must not.
        for (int sound : sounds) assertTrue(pool.wasResourcePlayed(sound));
        assertFalse(pool.wasResourcePlayed(R.raw.final_lost));

        // Sounds are turned off before the second game, "WRWWWWWWWW" scores 1/10, and so
        // final_lost is checked too.
        UserPrefs.setSoundEnabled(false);
        pool.clearPlayed();
        results.findViewById(R.id.playAgainButton).performClick();
        // Play again finishes the results screen and starts the new game from it.
        assertTrue(results.isFinishing());
        game = next(results, GameActivity.class);
        play(game, "WRWWWWWWWW", 1000);
        next(game, FinalScreenActivity.class);
        for (int sound : new int[] {sounds[0], sounds[1], sounds[2], R.raw.final_lost}) assertFalse(pool.wasResourcePlayed(sound));
    }

    @Test
    public void aQuestionShowsOneOfItsAnswersAndJudgesTheTap() {
        boolean sawRight = false, sawWrong = false;
        for (int i = 0; i < 40; i++) {
            // Ids 1 to 18 are cycled over 40 draws, so each id is drawn two or three times.
            Question q = App.getManager().getQuestion(1 + i % 18);
            String shown = q.pickAnswer();
            // Once an answer is picked, a second call returns the same one.
            assertEquals(shown, q.pickAnswer());
            assertEquals(4, new HashSet<>(q.getOriginalAnswers()).size());
            assertTrue(q.getOriginalAnswers().contains(shown));
            boolean right = shown.equals(q.correctAnswer);
            // checkAnswer(true) means "the shown answer is the correct one", and false means the
            // opposite.
            assertEquals(right, q.checkAnswer(true));
            assertEquals(!right, q.checkAnswer(false));
            sawRight |= right;
            sawWrong |= !right;
        }
        // Both outcomes must occur across the 40 draws.
        assertTrue(sawRight && sawWrong);
    }

    @Test
    public void aGameInProgressIsSavedAndRestored() throws Exception {
        // Clearing loaded forces GameProgress to read its state back from the preferences on the
        // next call.
        java.lang.reflect.Field loaded = GameProgress.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        // A plain activity is enough as the context for starting a game.
        GameProgress.startGame(Robolectric.buildActivity(Activity.class).get());
        long first = GameProgress.getCurrentQuestion().questionId;
        // The first call scores 900 and the second 0, which read back as answers true then false
        // with a score of 900.
        GameProgress.onAnswer(900, 2000);
        long second = GameProgress.getCurrentQuestion().questionId;
        GameProgress.onAnswer(0, 20000);

        loaded.set(null, false); // as in a new process
        assertEquals(java.util.Arrays.asList(true, false), GameProgress.getAnswers());
        assertEquals(2, GameProgress.currentIndex);
        assertEquals(900, GameProgress.score);
        assertEquals(1, GameProgress.getCorrectCount());
        // The restored game goes on with a third question, different from both asked.
        long third = GameProgress.getCurrentQuestion().questionId;
        assertTrue(third != first && third != second);

        // When the saved text cannot be parsed, the reload falls back to an empty game with score
        // 0.
        UserPrefs.savePref("game_user_prefs_saved_progress", "{broken");
        loaded.set(null, false);
        assertTrue(GameProgress.getAnswers().isEmpty());
        assertEquals(0, GameProgress.score);
    }

    @Test
    public void pointsFallWithTheTimeUsedAndLevelsRiseWithScoreAndGames() {
        // Points fall by 50 per second of the 20 s: 0 ms gives 1000, 2000 ms gives 900, 10000 ms
        // gives 500 and 20000 ms gives 0.
        assertEquals(1000, StatsStore.scoreFromTime(0, 0));
        assertEquals(900, StatsStore.scoreFromTime(2000, 5));
        assertEquals(500, StatsStore.scoreFromTime(10000, 0));
        assertEquals(0, StatsStore.scoreFromTime(20000, 0));

        // For example, a score of 10000 with 50 games gives 10000 plus 5000, which is level 2,
        // while 10000 alone stays at level 1.
        assertEquals(1, StatsStore.computeLevel(0, 0));
        assertEquals(1, StatsStore.computeLevel(10000, 0));
        assertEquals(2, StatsStore.computeLevel(10000, 50)); // each game counts 100
        assertEquals(2, StatsStore.computeLevel(20000, 0));
        assertEquals(3, StatsStore.computeLevel(25000, 0));
        assertEquals(4, StatsStore.computeLevel(40000, 0));

        // Only the highest series is kept: 3, then 5, then 2 leaves 5. Reading with 1 or with -2
        // returns that 5.
        StatsStore.updateBestSerie(3, 1);
        StatsStore.updateBestSerie(5, 1);
        StatsStore.updateBestSerie(2, 1);
        assertEquals(5, StatsStore.getBestSerie(1));
        assertEquals(5, StatsStore.getBestSerie(-2));

        StatsStore.setWorstGame(9750, -1); // a perfect game, then one of 0 points
        StatsStore.setWorstGame(0, -1);
        StatsStore.setWorstGame(-1, -1, true, false); // as a reset writes it
        // After the reset-style write of -1, the worst game reads 0, the lowest real score played.
        assertEquals(0, StatsStore.getWorstGame());
    }

    @Test
    public void weekScoresStartAgainInEveryCategoryWhenTheWeekChanges() {
        // Scores in categories 4 and 5 add up to a week total of 800.
        StatsStore.addWeekScore(500, 4);
        StatsStore.addWeekScore(300, 5);
        assertEquals(800, StatsStore.getWeekScore());
        // A Locale.FRANCE calendar counts Monday-first weeks, and this must match the number the
        // first addWeekScore stored.
        int week = Calendar.getInstance(Locale.FRANCE).get(Calendar.WEEK_OF_YEAR);
        assertEquals(week, (int) UserPrefs.getPref("user_prefs_user_score_week_number", -1)); // recorded on a first run
        // With both stored week numbers set one week back, the next add sees a new week.
        UserPrefs.savePref("user_prefs_user_score_week_number", week - 1); // as a week later
        UserPrefs.savePref("user_prefs_user_score_temp_week_number", week - 1);
        StatsStore.addWeekScore(100, 6);
        // The old 800 is dropped, the per-category score of category 4 falls to 0, and only the
        // new 100 counts.
        assertEquals(100, StatsStore.getWeekScore());
        assertEquals(0, StatsStore.getWeekScoreTemp(4));
        assertEquals(100, StatsStore.getWeekScoreTemp(6));
    }

    @Test
    public void aNearlyFullyPlayedDifficultyStartsItsQuestionHistoryAgain() {
        QuestionDatabase questions = App.getManager();
        ArrayList<Long> asked = new ArrayList<>();
        // All 18 questions are drawn without repeats and each is recorded as correct.
        for (int i = 0; i < 18; i++) {
            Question q = questions.getRandomQuestion(-1, "All", asked);
            asked.add(q.questionId);
            questions.recordAnswer(q, QuestionDatabase.AnswerResult.CORRECT);
        }
        questions.prune(); // each difficulty has fewer than 100 questions, so all of them are reset
        // The database is opened directly to count rows: the history table must be empty while the
        // 18 answered rows remain.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(App.getContext().getDatabasePath("TQG_TrueOrFalse").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "estatisticas_temp"));
        assertEquals(18, DatabaseUtils.queryNumEntries(db, "estatisticas"));
        db.close();
    }

    @Test
    public void randomQuestionsNeverRepeatWithinAGame() {
        ArrayList<Long> asked = new ArrayList<>();
        for (int i = 0; i < 18; i++) {
            // The first three draws are from category 1. After three, a category 1 draw returns
            // null, so it holds exactly three questions.
            Question q = App.getManager().getRandomQuestion(i < 3 ? 1 : -1, "All", asked);
            assertFalse(asked.contains(q.questionId));
            if (i < 3) assertEquals(1, q.category);
            asked.add(q.questionId);
            if (i == 2) assertNull(App.getManager().getRandomQuestion(1, "All", asked));
        }
        // After 18 questions in all, any category draw returns null.
        assertNull(App.getManager().getRandomQuestion(-1, "All", asked));
    }
}
