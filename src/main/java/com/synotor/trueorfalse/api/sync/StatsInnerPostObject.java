/*
 * Builds the stats body for one category from stored preferences. For each prefix in
 * FIELDS_TO_SEND, build reads the preference named by the prefix plus the category number and
 * turns zero or negative values into null, and Gson leaves null fields out by default. Categories
 * above 0 keep only the two question totals, while other categories, such as the -1 that
 * StatsPostObject uses, fill every field. Game times are divided by 1000 and rounded, and the week
 * score comes from StatsStore instead of the preference.
 */
package com.synotor.trueorfalse.api.sync;

import com.google.gson.annotations.SerializedName;

import com.synotor.trueorfalse.data.StatsStore;
import com.synotor.trueorfalse.data.UserPrefs;

public class StatsInnerPostObject {
    /**
     * Private, so instances come only from build.
     */
    private StatsInnerPostObject() {}

    /**
     * Each prefix gets the category number appended to form the preference key, for example
     * "user_prefs_stats_best_game_" with category 3 gives "user_prefs_stats_best_game_3". A prefix
     * needs a matching switch case, or its value is read and then dropped.
     */
    public static final String[] FIELDS_TO_SEND = {
            "user_prefs_stats_total_score_temp_",
            "user_prefs_stats_total_score_week_temp_",
            "user_prefs_stats_best_game_",
            "user_prefs_stats_worst_game_",
            "user_prefs_stats_best_question_",
            "user_prefs_stats_best_serie_",
            "user_prefs_stats_fastest_game_",
            "user_prefs_stats_slowest_game_",
            "user_prefs_stats_total_games_temp_",
            "user_prefs_stats_total_perfect_games_temp_",
            "user_prefs_stats_total_questions_temp_",
            "user_prefs_stats_total_questions_correct_temp_",
    };

    @SerializedName("bestScore")
    Long bestGameScore;
    @SerializedName("bestQuestionScore")
    Long bestQuestionScore;
    @SerializedName("bestSerie")
    Long bestSerie;
    @SerializedName("fastestTime")
    Long fastestGameTime;
    @SerializedName("score")
    Long score;
    @SerializedName("scoreWeek")
    Long scoreWeek;
    @SerializedName("slowestTime")
    Long slowestGameTime;
    @SerializedName("totalGames")
    Long totalGames;
    @SerializedName("totalPerfectGames")
    Long totalPerfectGames;
    @SerializedName("totalQuestions")
    Long totalQuestions;
    @SerializedName("totalQuestionsCorrect")
    Long totalQuestionsCorrect;
    @SerializedName("worstScore")
    Long worstGameScore;

    public static StatsInnerPostObject build(int category) {
        StatsInnerPostObject object = new StatsInnerPostObject();
        for (String key : FIELDS_TO_SEND) {
            // An absent worst-game preference defaults to -1, which the null check below then
            // leaves out; every other key defaults to 0.
            Long value = UserPrefs.getPref(key + category, key.equals("user_prefs_stats_worst_game_") ? -1L : 0L);

            // Single categories only send the question totals.
            if (category > 0) {
                if (!key.equals("user_prefs_stats_total_questions_temp_") && !key.equals("user_prefs_stats_total_questions_correct_temp_")) {
                    continue;
                }
            }

            // Zero or negative values are sent as null so that they are left out; only the worst
            // game score keeps a zero, and its -1 ("no worst game yet") is left out as well.
            if (value < 0 || (!key.equals("user_prefs_stats_worst_game_") && value == 0)) {
                value = null;
            }
            switch (key) {
                case "user_prefs_stats_total_score_temp_":
                    object.score = value;
                    break;
                case "user_prefs_stats_total_score_week_temp_":
                    // Ignores value and reads StatsStore.getWeekScoreTemp for the category,
                    // sending null unless it is positive; categories above 0 never reach this
                    // case.
                    object.scoreWeek = StatsStore.getWeekScoreTemp(category) > 0 ? StatsStore.getWeekScoreTemp(category) : null;
                    break;
                case "user_prefs_stats_best_game_":
                    object.bestGameScore = value;
                    break;
                case "user_prefs_stats_worst_game_":
                    object.worstGameScore = value;
                    break;
                case "user_prefs_stats_fastest_game_":
                    // Divides by 1000 and rounds half up, so 12500 becomes 13 and 12499 becomes
                    // 12; SyncStat multiplies received times by 1000.
                    object.fastestGameTime = (value != null) ? Math.round(value / 1000d) : null;
                    break;
                case "user_prefs_stats_slowest_game_":
                    object.slowestGameTime = (value != null) ? Math.round(value / 1000d) : null;
                    break;
                case "user_prefs_stats_best_serie_":
                    object.bestSerie = value;
                    break;
                case "user_prefs_stats_best_question_":
                    object.bestQuestionScore = value;
                    break;
                case "user_prefs_stats_total_games_temp_":
                    object.totalGames = value;
                    break;
                case "user_prefs_stats_total_perfect_games_temp_":
                    object.totalPerfectGames = value;
                    break;
                case "user_prefs_stats_total_questions_temp_":
                    object.totalQuestions = value;
                    break;
                case "user_prefs_stats_total_questions_correct_temp_":
                    object.totalQuestionsCorrect = value;
                    break;
            }
        }
        return object;
    }
}
