/*
 * Request payload for a page of podiums: the inherited language plus the page number, sent as
 * "page".
 */
package com.synotor.trueorfalse.api.podium;

import com.google.gson.annotations.SerializedName;

import com.synotor.trueorfalse.api.post.PostData;

public class PodiumPostObject extends PostData {
    @SerializedName("page")
    int page;

    public PodiumPostObject(String language, int page) {
        super(language);

        this.page =  page;
    }
}
