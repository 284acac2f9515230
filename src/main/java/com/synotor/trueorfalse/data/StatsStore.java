/*
 * Keeps the player's game statistics in UserPrefs, one value per category, under keys built from a
 * fixed prefix followed by the category id. The add methods raise a main counter and, for
 * categories other than -2, a parallel temp counter. Writing one category of a summed counter
 * (score, week score, games, perfect games, questions, correct answers) rebuilds its -2 key as the
 * sum over categoryIds, unless skipTotal is set. The record setters keep the better value and copy
 * a new per-category record into the -2 record through a second call with massUpdate set.
 * applySyncStats overwrites everything from a list of SyncStat entries, and computeLevel turns
 * score plus games into a level.
 */
package com.synotor.trueorfalse.data;

import com.synotor.trueorfalse.api.sync.SyncStat;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class StatsStore {

    // Category -2 holds the totals over all categories
    public static final int[] categoryIds = { 4, 5, 6, 2, 1, 3, -1 };
    public static final int[] slotIds = { 1, 2, 3, 4, 5, 6 };

    /**
     * Feeds computeLevel the -2 score and -2 game count, so the level rests on the same combined
     * value that getCombinedScore returns.
     */
    public static long getLevel() {
        return computeLevel(getScore(), getTotalGames());
    }

    public static long getScore() {
        return getScore(-2);
    }

    public static long getWeekScore() {
        return getWeekScore(-2);
    }

    public static long getTotalQuestions() {
        return getTotalQuestions(-2);
    }

    public static long getTotalQuestionsCorrect() {
        return getTotalQuestionsCorrect(-2);
    }

    /**
     * The key is the prefix followed by the category id, so the total reads
     * user_prefs_stats_total_score_-2.
     */
    public static long getScore(int category) {
        return UserPrefs.getPref("user_prefs_stats_total_score_" + category, 0L).longValue();
    }

    public static long getTotalScoreTemp(int category) {
        return UserPrefs.getPref("user_prefs_stats_total_score_temp_" + category, 0L).longValue();
    }

    public static long getWeekScore(int category) {
        // Locale.FRANCE fixes the week rules, with weeks starting on Monday and week 1 being the
        // first with at least four days, so the week number does not follow the device locale.
        final Calendar calendar = Calendar.getInstance(Locale.FRANCE);
        final int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);

        // A new week has started: reset the week scores of every category. -1 marks "no week
        // stored yet", so the first call records the week without clearing anything.
        final int storedWeek = UserPrefs.getPref("user_prefs_user_score_week_number", -1).intValue();
        if (storedWeek != weekOfYear) {
            UserPrefs.savePref("user_prefs_user_score_week_number", calendar.get(Calendar.WEEK_OF_YEAR));
            if (storedWeek != -1) {
                for (int cat : categoryIds) {
                    // Each setWeekScore call rebuilds the -2 week total from the categories, so
                    // the total is also zero once the loop ends.
                    setWeekScore(0L, cat);
                    // The temp week scores are cleared here as well, even though getWeekScoreTemp
                    // keeps its own stored week.
                    setWeekScoreTemp(0L, cat);
                }
            }
        }
        return UserPrefs.getPref("user_prefs_stats_total_score_week_" + category, 0L).longValue();
    }

    /**
     * Tracks the week under a separate key and clears only the temp week scores. getWeekScore
     * clears them too when it sees a new week, so whichever runs first after a week change does
     * the clearing.
     */
    public static long getWeekScoreTemp(int category) {
        final Calendar calendar = Calendar.getInstance(Locale.FRANCE);
        final long storedWeek = UserPrefs.getPref("user_prefs_user_score_temp_week_number", -1L).longValue();
        if (storedWeek != calendar.get(Calendar.WEEK_OF_YEAR)) {
            UserPrefs.savePref("user_prefs_user_score_temp_week_number", calendar.get(Calendar.WEEK_OF_YEAR));
            if (storedWeek != -1L) {
                for (int cat : categoryIds)
                    setWeekScoreTemp(0L, cat);
            }
        }
        return UserPrefs.getPref("user_prefs_stats_total_score_week_temp_" + category, 0L).longValue();
    }

    public static long getTotalQuestions(int category) {
        return UserPrefs.getPref("user_prefs_stats_total_questions_" + category, 0L).longValue();
    }

    public static long getTotalQuestionsCorrect(int category) {
        return UserPrefs.getPref("user_prefs_stats_total_questions_correct_" + category, 0L).longValue();
    }

    public static long getTotalQuestionsCorrectTemp(int category) {
        return UserPrefs.getPref("user_prefs_stats_total_questions_correct_temp_" + category, 0L).longValue();
    }

    public static long getTotalQuestionsTemp(int category) {
        return UserPrefs.getPref("user_prefs_stats_total_questions_temp_" + category, 0L).longValue();
    }

    public static long getWorstGame() {
        return getWorstGame(-2);
    }

    public static long getWorstGame(int category) {
        // Returns -1 when nothing is stored, and setWorstGame treats -1 as no record.
        return UserPrefs.getPref("user_prefs_stats_worst_game_" + category, -1L).longValue();
    }

    public static long scoreFromTime(float elapsedTime, int category) {
        // The result falls linearly from 1000 at 0 to 0 at 20000: 5000 gives 750, 15000 gives 250,
        // and values above 20000 give negative scores. The cast truncates toward zero.
        return (long) ((20000f - elapsedTime) * 1000f / 20000f);
    }

    // Score needed to reach the given level
    public static long scoreForLevel(long level) {
        double x = level;
        // Worked numbers: level 1 gives 0, level 2 gives 10108 (1.8 * 10 * 6 + 10000), level 3
        // gives 20444 (3.7 * 10 * 12 + 20000). The result is truncated toward zero by the cast.
        return (long) ((Math.pow(x, 3) * 0.1 + 1) * 10 * (Math.pow(x, 3) - Math.pow(x, 2) * 6 + 17 * x - 12) + (x - 1) * 10000);
    }

    public static long computeLevel(long totalScore, long totalGames) {
        // cumulativeScore starts at 0, so a combined score of 0 never enters the loop.
        long cumulativeScore = 0, x = 1;
        // Each game adds 100 points, matching getCombinedScore.
        long score = totalScore + (totalGames * 100L);
        while (cumulativeScore < score) {
            cumulativeScore = scoreForLevel(x);
            x++;
        }

        // The loop stops with x two past the level. For a combined score of 15000 it reads
        // thresholds 0, 10108 and 20444 and ends with x = 4, giving level 2. A score exactly equal
        // to a threshold stays at the lower level: 10108 ends with x = 3 and gives level 1.
        long result = x - 2;
        // Scores up to 10108, including 0, give -1 or 1 here, and both come out as level 1.
        return (result < 1) ? 1 : result;
    }

    // Stores the sum over all categories under the -2 key
    private static void recomputeTotal(String keyPrefix) {
        long total = 0;
        for (int categoryId : categoryIds) {
            // Only the seven ids in categoryIds are summed, so the -2 key never counts itself. For
            // example, 100 in category 4 and 50 in category -1 store 150. keyPrefix + -2 builds
            // the same key as keyPrefix + "-2".
            total += UserPrefs.getPref(keyPrefix + categoryId, 0L).longValue();
        }
        UserPrefs.savePref(keyPrefix + "-2", total);
    }

    /**
     * With all false, only the log-out flag is raised. With all true, every counter, record and
     * podium count is cleared as well, and the worst and fastest records go back to -1, their
     * no-record value.
     */
    public static void resetStats(boolean all) {
        if (all) {
            // The summed setters already rebuild the -2 keys inside this loop. The record resets
            // pass 0 or -1, which never propagate to -2, so the block below sets each -2 record
            // directly.
            for (int cat : categoryIds) {
                setScore(0L, cat);
                setWeekScore(0L, cat);
                setTotalGames(0L, cat);
                setPerfectGames(0L, cat);
                setTotalQuestions(0L, cat);
                setQuestionsCorrect(0L, cat);

                setBestGame(0L, cat, true, false);
                setWorstGame(-1L, cat, true, false);
                setBestQuestion(0L, cat, true, false);
                setBestSerie(0L, cat, true, false);
                setFastestGame(-1L, cat, true, false);
                setSlowestGame(0L, cat, true, false);
                setScoreTemp(0L, cat);
                setWeekScoreTemp(0L, cat);
                setTotalGamesTemp(0L, cat);
                setPerfectGamesTemp(0L, cat);
                setQuestionsTemp(0L, cat);
                setQuestionsCorrectTemp(0L, cat);
            }

            setScore(0L, -2);
            setWeekScore(0L, -2);
            setTotalGames(0L, -2);
            setPerfectGames(0L, -2);
            setTotalQuestions(0L, -2);
            setQuestionsCorrect(0L, -2);

            setBestGame(0L, -2, true, false);
            setWorstGame(-1L, -2, true, false);
            setBestQuestion(0L, -2, true, false);
            setBestSerie(0L, -2, true, false);
            setFastestGame(-1L, -2, true, false);
            setSlowestGame(0L, -2, true, false);
            setScoreTemp(0L, -2);
            setTotalGamesTemp(0L, -2);
            setPerfectGamesTemp(0L, -2);
            setQuestionsTemp(0L, -2);
            setQuestionsCorrectTemp(0L, -2);
            setFirstPodiums(0L);
            setSecondPodiums(0L);
            setThirdPodiums(0L);
        }
        UserPrefs.savePref("user_prefs_did_log_out", true);
    }

    /**
     * Clears only the per-category temp keys. The -2 temp keys are left as they are.
     */
    public static void resetTempStats() {
        for (int cat : categoryIds) {
            setScoreTemp(0L, cat);
            setWeekScoreTemp(0L, cat);
            setTotalGamesTemp(0L, cat);
            setPerfectGamesTemp(0L, cat);
            setQuestionsTemp(0L, cat);
            setQuestionsCorrectTemp(0L, cat);
        }
    }

    public static boolean updateBestGame(long score, int category) {
        return setBestGame(score, category, false, false);
    }

    /**
     * Ties keep the old record. Example: category 4 holds 300 and the total holds 500; a score of
     * 400 stores 400 and returns true, and the nested -2 call finds 500 >= 400 and leaves the
     * total unchanged.
     */
    public static boolean setBestGame(long score, int category, boolean force, boolean massUpdate) {
        final long oldScore = getBestGame(category);
        if (!force && oldScore >= score) {
            return false;
        }
        UserPrefs.savePref("user_prefs_stats_best_game_" + category, score);

        // The nested call is not forced, so the -2 record only ever moves up. massUpdate marks it
        // as a copy, and zero or negative scores never reach -2.
        if (category != -2 && !massUpdate && score > 0) {
            setBestGame(score, -2, false, true);
        }
        return true;
    }

    public static void updateBestQuestion(long score, int category) {
        setBestQuestion(score, category, false, false);
    }

    public static void setBestQuestion(long score, int category, boolean forceSet, boolean massUpdate) {
        final long bestQuestion = getBestQuestion(category);
        // A stored 0 counts as no record, so any score replaces it, even a smaller one.
        if (forceSet || bestQuestion == 0 || bestQuestion < score) {
            UserPrefs.savePref("user_prefs_stats_best_question_" + category, score);

            if (category != -2 && score > 0 && !massUpdate) {
                setBestQuestion(score, -2, false, true);
            }
        }
    }

    public static void updateBestSerie(long serie, int category) {
        setBestSerie(serie, category, false, false);
    }

    public static void setBestSerie(long serie, int category, boolean forceSet, boolean massUpdate) {
        final long bestSerie = getBestSerie(category);
        // A new serie replaces the record only when it is longer.
        if (forceSet || bestSerie == 0 || bestSerie < serie) {
            UserPrefs.savePref("user_prefs_stats_best_serie_" + category, serie);

            // Only positive series are copied into the -2 record, and the copy replaces it only
            // when longer or when it is 0.
            if (category != -2 && serie > 0 && !massUpdate) {
                setBestSerie(serie, -2, false, true);
            }
        }
    }

    public static boolean updateFastestGame(long time, int category) {
        return setFastestGame(time, category, false, false);
    }

    public static boolean setFastestGame(long time, int category, boolean forceSet, boolean massUpdate) {
        final long fastestGame = getFastestGame(category);
        // A stored 0 or -1 counts as no record and is always replaced. Example: with 8000 stored,
        // 9000 returns false and 7000 is saved.
        if (!forceSet && fastestGame <= time && fastestGame > 0) {
            return false;
        }
        UserPrefs.savePref("user_prefs_stats_fastest_game_" + category, time);

        if (category != -2 && !massUpdate && time > 0) {
            setFastestGame(time, -2, false, true);
        }
        return true;
    }

    public static boolean updateSlowestGame(long time, int category) {
        return setSlowestGame(time, category, false, false);
    }

    public static boolean setSlowestGame(long time, int category, boolean forceSet, boolean massUpdate) {
        final long slowestGame = getSlowestGame(category);
        // The default is 0, so the first positive time always becomes the record.
        if (!forceSet && slowestGame >= time) {
            return false;
        }
        UserPrefs.savePref("user_prefs_stats_slowest_game_" + category, time);

        if (category != -2 && !massUpdate && time > 0) {
            setSlowestGame(time, -2, false, true);
        }
        return true;
    }

    public static void addTotalGames(long games, int category) {
        // Passing -2 raises the -2 key directly, but the next write to any single category
        // overwrites it with the sum. It also raises no temp counter.
        setTotalGames(getTotalGames(category) + games, category);

        if (category != -2) {
            setTotalGamesTemp(getTotalGamesTemp(category) + games, category);
        }
    }

    public static void setTotalGames(long games, int category) {
        setTotalGames(games, category, false);
    }

    public static void addPerfectGames(long games, int category) {
        setPerfectGames(getTotalPerfectGames(category) + games, category);

        if (category != -2) {
            setPerfectGamesTemp(getTotalPerfectGamesTemp(category) + games, category);
        }
    }

    /**
     * Every summed counter has this overload, and each one-category write reads and saves all
     * seven category keys again.
     */
    public static void setTotalGames(long games, int category, boolean skipTotal) {
        UserPrefs.savePref("user_prefs_stats_total_games_" + category, games);
        // skipTotal skips recounting the -2 total; syncing sets it so the synced totals are not
        // overwritten by a sum of partly updated categories.
        if (category != -2 && !skipTotal) {
            recomputeTotal("user_prefs_stats_total_games_");
        }
    }

    public static void setTotalGamesTemp(long gamesTemp, int category) {
        UserPrefs.savePref("user_prefs_stats_total_games_temp_" + category, gamesTemp);
    }

    public static void addScore(long score, int category) {
        setScore(getScore(category) + score, category);

        if (category != -2) {
            setScoreTemp(getTotalScoreTemp(category) + score, category);
        }
    }

    public static void setPerfectGames(long games, int category) {
        setPerfectGames(games, category, false);
    }

    public static void addWeekScore(long score, int category) {
        // getWeekScore runs first, so a new week clears the old week scores before these points
        // are added.
        setWeekScore(getWeekScore(category) + score, category);

        if (category != -2) {
            setWeekScoreTemp(getWeekScoreTemp(category) + score, category);
        }
    }

    public static void addQuestions(long questions, int category) {
        setTotalQuestions(getTotalQuestions(category) + questions, category);

        if (category != -2) {
            setQuestionsTemp(getTotalQuestionsTemp(category) + questions, category);
        }
    }

    public static void addQuestionsCorrect(long questions, int category) {
        setQuestionsCorrect(getTotalQuestionsCorrect(category) + questions, category);

        if (category != -2) {
            setQuestionsCorrectTemp(getTotalQuestionsCorrectTemp(category) + questions, category);
        }
    }

    public static void setPerfectGames(long games, int category, boolean skipTotal) {
        UserPrefs.savePref("user_prefs_stats_total_perfect_games_" + category, games);
        if (category != -2 && !skipTotal) {
            recomputeTotal("user_prefs_stats_total_perfect_games_");
        }
    }

    public static void setPerfectGamesTemp(long games, int category) {
        UserPrefs.savePref("user_prefs_stats_total_perfect_games_temp_" + category, games);
    }

    public static void setFirstPodiums(long firstPodiums) {
        UserPrefs.savePref("user_prefs_stats_total_podiums_first", firstPodiums);
    }

    public static void clearLogOutFlag() {
        // Writes only when the flag is set, which avoids a save when it is already false.
        if (UserPrefs.getPref("user_prefs_did_log_out", false).booleanValue()) {
            UserPrefs.savePref("user_prefs_did_log_out", false);
        }
    }

    public static void setSecondPodiums(long secondPodiums) {
        UserPrefs.savePref("user_prefs_stats_total_podiums_second", secondPodiums);
    }

    public static long getBestGame() {
        return getBestGame(-2);
    }

    public static void setThirdPodiums(long thirdPodiums) {
        UserPrefs.savePref("user_prefs_stats_total_podiums_third", thirdPodiums);
    }

    public static long getBestGame(int category) {
        return UserPrefs.getPref("user_prefs_stats_best_game_" + category, 0L).longValue();
    }

    public static void setScore(long score, int category) {
        setScore(score, category, false);
    }

    public static long getBestQuestion(int category) {
        return UserPrefs.getPref("user_prefs_stats_best_question_" + category, 0L).longValue();
    }

    public static void setScore(long score, int category, boolean skipTotal) {
        UserPrefs.savePref("user_prefs_stats_total_score_" + category, score);
        if (category != -2 && !skipTotal) {
            recomputeTotal("user_prefs_stats_total_score_");
        }
    }

    public static long getBestSerie(int category) {
        return UserPrefs.getPref("user_prefs_stats_best_serie_" + category, 0L).longValue();
    }

    public static void setScoreTemp(long score, int category) {
        UserPrefs.savePref("user_prefs_stats_total_score_temp_" + category, score);
    }

    public static long getCombinedScore() {
        return getScore() + (getTotalGames() * 100L);
    }

    public static void setWeekScore(long score, int category) {
        setWeekScore(score, category, false);
    }

    public static long getFastestGame() {
        return getFastestGame(-2);
    }

    public static void setWeekScoreTemp(long score, int category) {
        UserPrefs.savePref("user_prefs_stats_total_score_week_temp_" + category, score);
    }

    public static void setWeekScore(long score, int category, boolean skipTotal) {
        UserPrefs.savePref("user_prefs_stats_total_score_week_" + category, score);
        if (category != -2 && !skipTotal) {
            recomputeTotal("user_prefs_stats_total_score_week_");
        }
    }

    public static long getFastestGame(int category) {
        return UserPrefs.getPref("user_prefs_stats_fastest_game_" + category, -1L).longValue();
    }

    public static void setTotalQuestions(long questions, int category) {
        setTotalQuestions(questions, category, false);
    }

    public static void setTotalQuestions(long questions, int category, boolean skipTotal) {
        UserPrefs.savePref("user_prefs_stats_total_questions_" + category, questions);
        if (category != -2 && !skipTotal) {
            recomputeTotal("user_prefs_stats_total_questions_");
        }
    }

    public static long getSlowestGame() {
        return getSlowestGame(-2);
    }

    public static void setQuestionsCorrect(long questions, int category) {
        setQuestionsCorrect(questions, category, false);
    }

    public static long getSlowestGame(int category) {
        return UserPrefs.getPref("user_prefs_stats_slowest_game_" + category, 0L).longValue();
    }

    public static void setQuestionsCorrect(long questions, int category, boolean skipTotal) {
        UserPrefs.savePref("user_prefs_stats_total_questions_correct_" + category, questions);
        if (category != -2 && !skipTotal) {
            recomputeTotal("user_prefs_stats_total_questions_correct_");
        }
    }

    public static long getTotalGames() {
        return getTotalGames(-2);
    }

    public static void setQuestionsCorrectTemp(long questions, int category) {
        UserPrefs.savePref("user_prefs_stats_total_questions_correct_temp_" + category, questions);
    }

    public static long getTotalGames(int category) {
        return UserPrefs.getPref("user_prefs_stats_total_games_" + category, 0L).longValue();
    }

    public static void setQuestionsTemp(long questions, int category) {
        UserPrefs.savePref("user_prefs_stats_total_questions_temp_" + category, questions);
    }

    public static long getTotalGamesTemp(int category) {
        return UserPrefs.getPref("user_prefs_stats_total_games_temp_" + category, 0L).longValue();
    }

    public static boolean setWorstGame(long score, int category) {
        return setWorstGame(score, category, false, false);
    }

    public static long getTotalPerfectGames(int category) {
        return UserPrefs.getPref("user_prefs_stats_total_perfect_games_" + category, 0L).longValue();
    }

    public static boolean setWorstGame(long score, int category, boolean forceSet, boolean massUpdate) {
        final long worstGame = getWorstGame(category);
        // A stored -1 counts as no record. Example: with 200 stored, 250 returns false and 150 is
        // saved.
        if (!forceSet && worstGame <= score && worstGame != -1) {
            return false;
        }
        UserPrefs.savePref("user_prefs_stats_worst_game_" + category, score);

        // Negative values never reach the -2 record, so a reset to -1 leaves the overall worst
        // game alone, while a real game of 0 points reaches it.
        if (category != -2 && !massUpdate && score >= 0) {
            setWorstGame(score, -2, false, true);
        }
        return true;
    }

    public static long getTotalPerfectGamesTemp(int category) {
        return UserPrefs.getPref("user_prefs_stats_total_perfect_games_temp_" + category, 0L).longValue();
    }

    public static void applySyncStats(List<SyncStat> stats) {
        try {
            // An empty list changes nothing. Otherwise the -2 totals and records are zeroed first,
            // so a list without a -2 entry leaves them at zero rather than at their old values.
            if (stats.size() > 0) {
                setScore(0L, -2);
                setScoreTemp(0L, -2);
                setWeekScore(0L, -2);
                setWeekScoreTemp(0L, -2);
                setTotalGames(0L, -2);
                setTotalGamesTemp(0L, -2);
                setTotalQuestions(0L, -2);
                setQuestionsTemp(0L, -2);
                setQuestionsCorrect(0L, -2);
                setQuestionsCorrectTemp(0L, -2);

                setBestGame(0L, -2, true, false);
                // The -2 worst game becomes 0 here, not -1. The -2 fastest and slowest records are
                // not reset.
                setWorstGame(0L, -2, true, false);
                setBestQuestion(0L, -2, true, false);
                setBestSerie(0L, -2, true, false);
            }

            for (SyncStat stat : stats) {
                final int category = stat.getIdCategory().intValue();
                final boolean isTotal = category == -2;

                if (isTotal) {
                    // Podium counts come only from the -2 entry.
                    setFirstPodiums(stat.getTotalPodiumFirstPlace());
                    setSecondPodiums(stat.getTotalPodiumSecondPlace());
                    setThirdPodiums(stat.getTotalPodiumThirdPlace());
                }

                // skipTotal is true, so the -2 keys hold exactly what the -2 entry carries,
                // whatever order the entries come in.
                setScore(stat.getScore(), category, true);
                setWeekScore(stat.getScoreWeek(), category, true);
                setTotalGames(stat.getTotalGames(), category, true);
                setTotalQuestions(stat.getTotalQuestions(), category, true);
                setQuestionsCorrect(stat.getTotalQuestionsCorrect(), category, true);

                // Records are forced in even when worse than the stored ones, and massUpdate keeps
                // them from being copied into the -2 record.
                setBestGame(stat.getBestGameScore(), category, true, true);
                setFastestGame(stat.getFastestGameTime(), category, true, true);
                setSlowestGame(stat.getSlowestGameTime(), category, true, true);
                setWorstGame(stat.getWorstGameScore(), category, true, true);
                setBestQuestion(stat.getBestQuestionScore(), category, true, true);
                setBestSerie(stat.getBestSerie(), category, true, true);
            }
        } catch (Exception e) {
            // An exception ends the loop with the earlier entries already saved and the rest not
            // applied.
            e.printStackTrace();
        }
    }

}
