/*
 * Carries the same payload as RankingPostObject and passes every argument straight through, kept
 * as its own type.
 */
package com.synotor.trueorfalse.api.ranking;

public class RankingTimePostObject extends RankingPostObject {
    public RankingTimePostObject(String language, Long id, Integer rankingType, Long score, int page) {
        super(language, id, rankingType, score, page);
    }
}
