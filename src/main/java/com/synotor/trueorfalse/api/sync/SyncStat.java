/*
 * Holds one category's stats as received from sync, with nullable Long fields. Getters replace
 * missing values with defaults: 0 for scores and counts, and -1 for the worst game score. The two
 * game times are multiplied by 1000, the reverse of the divide in StatsInnerPostObject.build.
 * Category and user ids are returned as stored and may be null.
 */
package com.synotor.trueorfalse.api.sync;

import java.util.HashMap;
import java.util.Map;

public class SyncStat {

    private Long bestGameScore;
    private Long bestQuestionScore;
    private Long bestSerie;
    private Long fastestGameTime;
    /**
     * The value -2 marks the aggregated all-categories stat that SyncData.getAggregatedStats looks
     * for.
     */
    private Long idCategory;
    private Long idUser;
    private Long score;
    private Long scoreWeek;
    private Long slowestGameTime;
    private Long totalGames;
    private Long totalPerfectGames;
    private Long totalPodiumFirstPlace;
    private Long totalPodiumSecondPlace;
    private Long totalPodiumThirdPlace;
    private Long totalQuestions;
    private Long totalQuestionsCorrect;
    private Long worstGameScore;
    private Map<String, Object> additionalProperties = new HashMap<>();

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public Long getBestGameScore() {
        // A missing value reads as 0, so callers can't tell an unset score from a real zero; the
        // other counting getters behave the same way.
        return (bestGameScore == null) ? 0 : bestGameScore;
    }

    public Long getBestQuestionScore() {
        return (bestQuestionScore == null) ? 0 : bestQuestionScore;
    }

    public Long getBestSerie() {
        return (bestSerie == null) ? 0 : bestSerie;
    }

    public Long getFastestGameTime() {
        // A stored 13 reads as 13000; when unset this returns -1000, which is the -1 default
        // multiplied by 1000.
        return (fastestGameTime == null) ? -1 * 1000 : fastestGameTime * 1000;
    }

    /**
     * No default, unlike the stat getters: returns null if the sync data had no category.
     */
    public Long getIdCategory() {
        return idCategory;
    }

    public Long getIdUser() {
        return idUser;
    }

    public Long getScore() {
        return (score == null) ? 0 : score;
    }

    public Long getScoreWeek() {
        return (scoreWeek == null) ? 0 : scoreWeek;
    }

    public Long getSlowestGameTime() {
        // When unset this returns 0, unlike the fastest time, which falls back to -1000.
        return (slowestGameTime == null) ? 0 * 1000 : slowestGameTime * 1000;
    }

    public Long getTotalGames() {
        return (totalGames == null) ? 0 : totalGames;
    }

    public Long getTotalPerfectGames() {
        return (totalPerfectGames == null) ? 0 : totalPerfectGames;
    }

    /**
     * The podium counts appear only in received stats; StatsInnerPostObject does not send them.
     */
    public Long getTotalPodiumFirstPlace() {
        return (totalPodiumFirstPlace == null) ? 0 : totalPodiumFirstPlace;
    }

    public Long getTotalPodiumSecondPlace() {
        return (totalPodiumSecondPlace == null) ? 0 : totalPodiumSecondPlace;
    }

    public Long getTotalPodiumThirdPlace() {
        return (totalPodiumThirdPlace == null) ? 0 : totalPodiumThirdPlace;
    }

    public Long getTotalQuestions() {
        return (totalQuestions == null) ? 0 : totalQuestions;
    }

    public Long getTotalQuestionsCorrect() {
        return (totalQuestionsCorrect == null) ? 0 : totalQuestionsCorrect;
    }

    public Long getWorstGameScore() {
        // Falls back to -1, the same default that StatsInnerPostObject uses when no worst game is
        // stored.
        return (worstGameScore == null) ? -1 : worstGameScore;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setBestGameScore(Long bestGameScore) {
        this.bestGameScore = bestGameScore;
    }

    public void setBestQuestionScore(Long bestQuestionScore) {
        this.bestQuestionScore = bestQuestionScore;
    }

    public void setBestSerie(Long bestSerie) {
        this.bestSerie = bestSerie;
    }

    public void setFastestGameTime(Long fastestGameTime) {
        // Stored as given and multiplied by the getter, so setting 13 reads back as 13000.
        this.fastestGameTime = fastestGameTime;
    }

    public void setIdCategory(Long idCategory) {
        this.idCategory = idCategory;
    }

    public void setIdUser(Long idUser) {
        this.idUser = idUser;
    }

    public void setScore(Long score) {
        this.score = score;
    }

    public void setScoreWeek(Long scoreWeek) {
        this.scoreWeek = scoreWeek;
    }

    public void setSlowestGameTime(Long slowestGameTime) {
        this.slowestGameTime = slowestGameTime;
    }

    public void setTotalGames(Long totalGames) {
        this.totalGames = totalGames;
    }

    public void setTotalPerfectGames(Long totalPerfectGames) {
        this.totalPerfectGames = totalPerfectGames;
    }

    public void setTotalPodiumFirstPlace(Long totalPodiumFirstPlace) {
        this.totalPodiumFirstPlace = totalPodiumFirstPlace;
    }

    public void setTotalPodiumSecondPlace(Long totalPodiumSecondPlace) {
        this.totalPodiumSecondPlace = totalPodiumSecondPlace;
    }

    public void setTotalPodiumThirdPlace(Long totalPodiumThirdPlace) {
        this.totalPodiumThirdPlace = totalPodiumThirdPlace;
    }

    public void setTotalQuestions(Long totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public void setTotalQuestionsCorrect(Long totalQuestionsCorrect) {
        this.totalQuestionsCorrect = totalQuestionsCorrect;
    }

    public void setWorstGameScore(Long worstGameScore) {
        this.worstGameScore = worstGameScore;
    }

}
