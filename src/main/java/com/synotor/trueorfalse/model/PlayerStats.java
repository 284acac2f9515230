/*
 * Gives one player's statistics as display text or raw numbers, read either from the device's
 * StatsStore or from a ranking user's aggregated stats, as chosen by the local flag fixed at
 * construction. Every getter wraps its read in a try block, so a null user or missing stats object
 * yields zero instead of an exception, formatted through StringUtils for the text getters. Values
 * are read fresh on each call; nothing is cached.
 */
package com.synotor.trueorfalse.model;

import android.text.SpannableString;

import com.synotor.trueorfalse.api.ranking.RankingUser;
import com.synotor.trueorfalse.data.StatsStore;
import com.synotor.trueorfalse.utils.StringUtils;

public class PlayerStats {

    /**
     * When true, every getter reads StatsStore and never touches user, so user may be null for the
     * local player.
     */
    boolean local = false;
    RankingUser user = null;

    public PlayerStats(boolean isLocal, RankingUser rankingUser) {
        this.local = isLocal;
        this.user = rankingUser;
    }

    public String getBestScoreText() {
        try {
            return StringUtils.formatNumber(local ? StatsStore.getBestGame() : user.getUser().getAggregatedStats().getBestGameScore());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Unlike getSlowestGameTime, a stored -1 is returned here unchanged.
     */
    public long getFastestGameTime() {
        try {
            return local ? StatsStore.getFastestGame() : user.getUser().getAggregatedStats().getFastestGameTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getTotalGamesText() {
        try {
            return local ? StringUtils.formatNumber(StatsStore.getTotalGames()) : StringUtils.formatNumber(user.getUser().getAggregatedStats().getTotalGames());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringUtils.formatNumber(0);
    }

    public SpannableString getScoreText() {
        try {
            return local ? StringUtils.formatScore(StatsStore.getScore()) : StringUtils.formatScore(user.getUser().getAggregatedStats().getScore());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringUtils.formatScore(0);
    }

    public String getTotalQuestionsText() {
        try {
            return local ? StringUtils.formatNumber((StatsStore.getTotalQuestions())) : StringUtils.formatNumber(user.getUser().getAggregatedStats().getTotalQuestions());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringUtils.formatNumber(0);
    }

    /**
     * Raw counterpart of getTotalQuestionsText, for callers that need a number rather than text; 0
     * on failure.
     */
    public long getTotalQuestionsValue() {
        try {
            return local ? StatsStore.getTotalQuestions() : user.getUser().getAggregatedStats().getTotalQuestions();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getCorrectText() {
        try {
            return local ? StringUtils.formatNumber(StatsStore.getTotalQuestionsCorrect()) : StringUtils.formatNumber(user.getUser().getAggregatedStats().getTotalQuestionsCorrect());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringUtils.formatNumber(0);
    }

    public long getCorrectValue() {
        try {
            return local ? StatsStore.getTotalQuestionsCorrect() : user.getUser().getAggregatedStats().getTotalQuestionsCorrect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A stored -1 from either source is reported as 0; e.g. -1 returns 0, while 42000 returns
     * 42000.
     */
    public long getSlowestGameTime() {
        try {
            return local ? (StatsStore.getSlowestGame() == -1 ? 0 : StatsStore.getSlowestGame()) : (user.getUser().getAggregatedStats().getSlowestGameTime() == -1 ? 0 : user.getUser().getAggregatedStats().getSlowestGameTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same -1 to 0 mapping as getSlowestGameTime, applied before formatting.
     */
    public String getWorstScoreText() {
        try {
            return StringUtils.formatNumber( local ? (StatsStore.getWorstGame()==-1?0:StatsStore.getWorstGame()) : (user.getUser().getAggregatedStats().getWorstGameScore()==-1?0:user.getUser().getAggregatedStats().getWorstGameScore()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Wrong answers are derived as total minus correct; e.g. 120 questions with 95 correct gives
     * 25.
     */
    public String getWrongText() {
        try {
            return local ? StringUtils.formatNumber(StatsStore.getTotalQuestions() - StatsStore.getTotalQuestionsCorrect()) : StringUtils.formatNumber(user.getUser().getAggregatedStats().getTotalQuestions() - user.getUser().getAggregatedStats().getTotalQuestionsCorrect());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringUtils.formatNumber(0);
    }
}
