// Part of the game server's stand-in (see GameServer): one player's statistics in one category,
// as the sync requests send them and the SyncStat replies carry them. Times are in seconds.
package gameserver;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

final class Stat {
    final int category;
    long score, totalGames, totalPerfectGames, totalQuestions, totalQuestionsCorrect;
    Long bestScore, worstScore, bestQuestionScore, bestSerie, fastestTime, slowestTime;
    /** Score per week (Accounts.week keys). */
    final Map<Long, Long> weekScores = new TreeMap<>();

    Stat(int category) {
        this.category = category;
    }

    /**
     * Adds the deltas a request sent (its fields are StatsInnerPostObject's names; a missing one
     * is 0) and keeps the records: best, fastest and slowest, and the worst game once there are
     * games. The week's score goes to the given week.
     */
    void add(JsonObject sent, long week) {
        Stat delta = new Stat(category);
        delta.score = count(sent, "score");
        delta.weekScores.put(week, count(sent, "scoreWeek"));
        delta.totalGames = count(sent, "totalGames");
        delta.totalPerfectGames = count(sent, "totalPerfectGames");
        delta.totalQuestions = count(sent, "totalQuestions");
        delta.totalQuestionsCorrect = count(sent, "totalQuestionsCorrect");
        delta.bestScore = positive(sent, "bestScore");
        delta.bestQuestionScore = positive(sent, "bestQuestionScore");
        delta.bestSerie = positive(sent, "bestSerie");
        delta.fastestTime = positive(sent, "fastestTime");
        delta.slowestTime = positive(sent, "slowestTime");
        Long worst = GameServer.number(sent, "worstScore");
        delta.worstScore = worst != null && worst >= 0 ? worst : null;
        merge(delta);
        if (totalGames == 0) worstScore = null;
    }

    /** Adds another stat into this one (the -2 totals are merged from every category). */
    void merge(Stat other) {
        score += other.score;
        totalGames += other.totalGames;
        totalPerfectGames += other.totalPerfectGames;
        totalQuestions += other.totalQuestions;
        totalQuestionsCorrect += other.totalQuestionsCorrect;
        other.weekScores.forEach((week, s) -> weekScores.merge(week, s, Long::sum));
        bestScore = pick(bestScore, other.bestScore, true);
        bestQuestionScore = pick(bestQuestionScore, other.bestQuestionScore, true);
        bestSerie = pick(bestSerie, other.bestSerie, true);
        slowestTime = pick(slowestTime, other.slowestTime, true);
        fastestTime = pick(fastestTime, other.fastestTime, false);
        worstScore = pick(worstScore, other.worstScore, false);
    }

    long weekScore(long week) {
        return weekScores.getOrDefault(week, 0L);
    }

    /** The SyncStat reply object. */
    JsonObject toJson(long userId, long week) {
        JsonObject o = new JsonObject();
        o.addProperty("idCategory", category);
        o.addProperty("idUser", userId);
        o.addProperty("score", score);
        o.addProperty("scoreWeek", weekScore(week));
        o.addProperty("totalGames", totalGames);
        o.addProperty("totalPerfectGames", totalPerfectGames);
        o.addProperty("totalQuestions", totalQuestions);
        o.addProperty("totalQuestionsCorrect", totalQuestionsCorrect);
        o.addProperty("bestGameScore", bestScore);
        o.addProperty("worstGameScore", worstScore);
        o.addProperty("bestQuestionScore", bestQuestionScore);
        o.addProperty("bestSerie", bestSerie);
        o.addProperty("fastestGameTime", fastestTime);
        o.addProperty("slowestGameTime", slowestTime);
        return o;
    }

    private static long count(JsonObject o, String key) {
        Long n = GameServer.number(o, key);
        return n == null ? 0 : n;
    }

    private static Long positive(JsonObject o, String key) {
        Long n = GameServer.number(o, key);
        return n != null && n > 0 ? n : null;
    }

    private static Long pick(Long a, Long b, boolean highest) {
        if (a == null || b == null) return a == null ? b : a;
        return highest ? Math.max(a, b) : Math.min(a, b);
    }
}
