/*
 * Request payload for a page of rankings: user id, ranking type, score and page, on top of the
 * inherited language. The Integer rankingType is unboxed into an int field, so passing null throws
 * NullPointerException.
 */
package com.synotor.trueorfalse.api.ranking;

import com.google.gson.annotations.SerializedName;

import com.synotor.trueorfalse.api.post.PostData;

public class RankingPostObject extends PostData {
    @SerializedName("id")
    Long id;

    @SerializedName("rankingType")
    int type;

    @SerializedName("score")
    Long score;

    @SerializedName("page")
    int page;
    
    public RankingPostObject(String language, Long id, Integer rankingType, Long score, int page) {
        super(language);

        this.id = id;
        this.type = rankingType;
        this.score =  score;
        this.page = page;
    }
}
