/*
 * Holds the state of one game built from ten category slots in static fields, and after each
 * change writes it as a JSON string into UserPrefs so a restarted process can resume it. startGame
 * builds a fresh game; getCurrentQuestion picks or recalls the question for currentIndex, onAnswer
 * records the result, and reportStats pushes the totals into StatsStore while keeping level and
 * combined score from before and after. Every public method except startGame first restores the
 * saved JSON when nothing has been loaded in this process yet.
 */
package com.synotor.trueorfalse.data;

import android.app.Activity;
import android.content.Intent;

import com.synotor.trueorfalse.GameActivity;
import com.synotor.trueorfalse.ads.AdManager;
import com.synotor.trueorfalse.model.Question;
import com.synotor.trueorfalse.supers.App;
import com.synotor.wmanalytics.WMAnalyticsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GameProgress {
    /**
     * Cleared by startGame and set by showResults.
     */
    public static boolean inGame = false;
    /**
     * Saved and restored with the progress and reset to true for each new game.
     */
    private static boolean video = true;
    /**
     * Index into categoryIds, questionIds and answers for the question being played; only onAnswer
     * advances it.
     */
    public static int currentIndex = 0;
    public static long bestQuestionScore = 0, correctCount = 0, score = 0, serie = 0;
    /**
     * Level and combined score read from StatsStore before and after reportStats adds this game.
     */
    private static int previousLevel = 0, nextLevel = 0;
    private static long previousScore = 0, nextScore = 0, gameTime = 0;
    /**
     * True when this game's score beat the stored best game at the time reportStats ran.
     */
    private static boolean record = false;
    /**
     * Set by the first loadProgress and never cleared, so restoring from saved JSON happens at
     * most once per process.
     */
    private static boolean loaded = false;
    /**
     * Category for each question slot, ten for a fresh game; questionIds grows by one per question
     * drawn and answers by one per answered question.
     */
    private static ArrayList<Integer> categoryIds;
    private static ArrayList<Long> questionIds;
    private static ArrayList<Boolean> answers;

    /**
     * A positive currScore counts as correct. Example: with serie 3, currScore 0 sets serie to 0
     * and passes the broken streak of 3 to StatsStore for the selected category; currScore 40 with
     * bestQuestionScore 25 raises the best to 40.
     */
    public static void onAnswer(long currScore, long timeSpent){
        if (!loaded)
            loadProgress(true);
        currentIndex++;
        correctCount+= currScore > 0 ? 1 : 0;
        score += currScore;
        long lastSerie = serie;
        serie = currScore > 0 ? serie + 1 : 0;
        gameTime += timeSpent;
        answers.add(currScore > 0);
        // Also runs when serie was already 0, passing a streak of 0.
        if(serie == 0){
            StatsStore.updateBestSerie(lastSerie, UserPrefs.getSelectedCategory());
        }
        bestQuestionScore = currScore > bestQuestionScore ? currScore : bestQuestionScore;
        saveProgress();
    }

    /**
     * Order matters: record, previousScore and previousLevel are read before any StatsStore update
     * so they describe the totals without this game, and nextScore and nextLevel are read after
     * all updates; progress is saved after each phase.
     */
    public static void reportStats(){
        if (!loaded)
            loadProgress(true);
        record = score > StatsStore.getBestGame(-1);
        previousScore = StatsStore.getCombinedScore();
        previousLevel = (int) StatsStore.getLevel();
        saveProgress();
        StatsStore.addTotalGames(1, -1);
        // Only exactly ten correct answers count as a perfect game.
        if(correctCount == 10){
            StatsStore.addPerfectGames(1, -1);
        }

        StatsStore.setWorstGame(score, -1);
        StatsStore.updateFastestGame(gameTime, -1);
        StatsStore.updateSlowestGame(gameTime, -1);
        // Score totals and bests are skipped for a score of zero or below, while worst, fastest
        // and slowest game still update.
        if(score > 0) {
            StatsStore.addScore(score, -1);
            StatsStore.addWeekScore(score, -1);
            StatsStore.updateBestGame(score, -1);
            StatsStore.updateBestQuestion(bestQuestionScore, -1);
        }
        // A streak still running at the end was never passed on by onAnswer, so it is reported
        // here.
        if(serie > 0){
            StatsStore.updateBestSerie(serie, -1);
        }
        nextScore = StatsStore.getCombinedScore();
        nextLevel = (int) StatsStore.getLevel();
        saveProgress();
    }

    public static ArrayList<Boolean> getAnswers(){
        if (!loaded)
            loadProgress(true);
        return answers;
    }

    public static long getCorrectCount() {
        if (!loaded)
            loadProgress(true);
        return correctCount;
    }

    /**
     * Reuses the stored id when currentIndex already has one, so repeated calls before onAnswer
     * return the same question. Otherwise it draws a random question for the slot's category and
     * the saved region, passing the ids used so far, and appends its id, which is saved with the
     * next saveProgress. Example: currentIndex 3 with three stored ids draws for
     * categoryIds.get(3) and stores a fourth id.
     */
    public static Question getCurrentQuestion(){
        if (!loaded)
            loadProgress(true);
        Question question;
        if(questionIds.size() <= currentIndex){
            // Past the last category slot the first slot's category is used.
            question = App.getManager().getRandomQuestion(categoryIds.size() <= currentIndex ? categoryIds.get(0) : categoryIds.get(currentIndex), UserPrefs.getSavedRegion(), questionIds);
            questionIds.add(question.questionId);
        }else{
            question = App.getManager().getQuestion(questionIds.get(currentIndex));
        }
        return question;
    }

    /**
     * Resets the game without restoring, replacing any saved progress, before opening
     * GameActivity.
     */
    public static void startGame(Activity activity) {

        WMAnalyticsManager.Companion.logLevelStart("Normal", activity.getLocalClassName(), null);
        inGame = false;
        loadProgress(false);
        activity.startActivity(new Intent(activity, GameActivity.class));
    }

    /**
     * Resets every field for a new game, then with restore true tries to rebuild from the saved
     * JSON. When nothing valid was restored it fills ten category slots and saves them at once, so
     * a later restore sees the same categories.
     */
    private static void loadProgress(boolean restore) {
        currentIndex = 0;
        bestQuestionScore = 0;
        correctCount = 0;
        score = 0;
        serie = 0;
        previousLevel = 0;
        previousScore = 0;
        nextLevel = 0;
        nextScore = 0;
        gameTime = 0;
        video = true;
        categoryIds = new ArrayList<>();
        questionIds = new ArrayList<>();
        answers = new ArrayList<>();
        boolean loadedFromData = false;

        if (restore) {
            String savedProgress = UserPrefs.getPref("game_user_prefs_saved_progress", "{}");
            if (!savedProgress.equals("{}")) {
                try {
                    JSONObject progressJson = new JSONObject(savedProgress);
                    // Only these six keys are checked; the other keys read below throw when
                    // absent, and the catch then leads to a fresh game.
                    if (progressJson.has("categories") &&
                            progressJson.has("questions") &&
                            progressJson.has("answers") &&
                            progressJson.has("index") &&
                            progressJson.has("score") &&
                            progressJson.has("correctQuestions")) {

                        JSONArray categories = progressJson.getJSONArray("categories");
                        JSONArray questions = progressJson.getJSONArray("questions");
                        JSONArray savedAnswers = progressJson.getJSONArray("answers");

                        int index = progressJson.getInt("index");
                        long currScore = progressJson.getLong("score");
                        long correct = progressJson.getLong("correctQuestions");
                        long questionScore = progressJson.getLong("bestQuestionScore");
                        long prevScore = progressJson.getLong("previousScore");
                        long nScore = progressJson.getLong("nextScore");
                        long gTime = progressJson.getLong("gameTime");
                        int pLevel = progressJson.getInt("previousLevel");
                        int nLevel = progressJson.getInt("nextLevel");
                        long gameSerie = progressJson.getLong("serie");
                        boolean gameRecord = progressJson.getBoolean("record");
                        boolean gameVideo = progressJson.getBoolean("video");

                        // Saved data with fewer than ten categories is ignored and a new game is
                        // built instead.
                        if (categories.length() >= 10) {
                            for (int i = 0; i < categories.length(); i++) {
                                categoryIds.add(categories.getInt(i));
                            }
                            for (int i = 0; i < questions.length(); i++) {
                                questionIds.add(questions.getLong(i));
                            }
                            for (int i = 0; i < savedAnswers.length(); i++) {
                                answers.add(savedAnswers.getBoolean(i));
                            }
                            currentIndex = index;
                            score = currScore;
                            correctCount = correct;
                            bestQuestionScore = questionScore;
                            serie = gameSerie;
                            record = gameRecord;
                            previousLevel = pLevel;
                            previousScore = prevScore;
                            nextLevel = nLevel;
                            nextScore = nScore;
                            gameTime = gTime;
                            video = gameVideo;
                            loadedFromData = true;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    categoryIds = new ArrayList<>();
                    questionIds = new ArrayList<>();
                    answers = new ArrayList<>();
                    currentIndex = 0;
                    bestQuestionScore = 0;
                    correctCount = 0;
                    score = 0;
                    serie = 0;
                    nextScore = 0;
                    previousScore = 0;
                    nextLevel = 0;
                    previousLevel = 0;
                    gameTime = 0;
                    video = true;
                }
            }
        }
        if (!loadedFromData) {
            // Turkish games use category 7 for all ten slots.
            if (UserPrefs.getLanguageCode().equals("tr")) {
                while (categoryIds.size() < 10) {
                    categoryIds.add(7);
                }
            } else {
                // Each slot id goes in once; random slot ids are then added, each allowed at most
                // twice in total, until there are ten, and the order is shuffled. When slotIds
                // alone holds ten or more ids nothing extra is drawn.
                for(int c : StatsStore.slotIds)
                    categoryIds.add(c);
                Random rand = new Random();
                while (categoryIds.size() < 10) {
                    int val = StatsStore.slotIds[rand.nextInt(StatsStore.slotIds.length)];
                    int freq = Collections.frequency(categoryIds, val);
                    if (freq < 2)
                        categoryIds.add(val);
                }
                Collections.shuffle(categoryIds);
            }
            saveProgress();
        }
        loaded = true;
    }

    public static boolean isPassed() {
        if (!loaded)
            loadProgress(true);
        // Five or more correct answers pass.
        return correctCount >= 5;
    }

    public static void showResults(Activity activity) {
        if (!loaded)
            loadProgress(true);
        // Marks that results are being shown and hands the activity to AdManager.prepare.
        inGame = true;
        AdManager.prepare(activity);
    }


    /**
     * Writes every field except loaded and inGame as one JSON object under a single pref key;
     * lists keep their order so indexes line up on restore.
     */
    private static void saveProgress() {
        try {
            JSONStringer stringer = new JSONStringer().object()
                    .key("index").value(currentIndex)
                    .key("score").value(score)
                    .key("serie").value(serie)
                    .key("record").value(record)
                    .key("video").value(video)
                    .key("correctQuestions").value(correctCount)
                    .key("bestQuestionScore").value(bestQuestionScore)
                    .key("previousScore").value(previousScore)
                    .key("nextScore").value(nextScore)
                    .key("previousLevel").value(previousLevel)
                    .key("nextLevel").value(nextLevel)
                    .key("gameTime").value(gameTime)
                    .key("categories").array();
            for (Integer value : categoryIds) {
                stringer.value(value);
            }
            stringer.endArray()
                    .key("questions").array();
            for (Long value : questionIds) {
                stringer.value(value);
            }
            stringer.endArray()
                    .key("answers").array();
            for (Boolean value : answers) {
                stringer.value(value);
            }
            stringer.endArray()
                    .endObject();
            UserPrefs.savePref("game_user_prefs_saved_progress", stringer.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure the saved progress becomes {}, which loadProgress treats as nothing
            // saved.
            UserPrefs.savePref("game_user_prefs_saved_progress", "{}");
        }
    }
}
