package com.synotor.trueorfalse.api.sync;

import com.google.gson.annotations.SerializedName;

import com.synotor.trueorfalse.api.post.PostData;
import com.synotor.trueorfalse.api.post.UserPostObject;

/**
 * Sync request body that wraps the user fields under "user" and the category stats under "stats".
 */
public class SyncDataPostObject extends PostData {

    @SerializedName("user")
    UserPostObject user;
    @SerializedName("stats")
    StatsPostObject stats;

    public SyncDataPostObject(String language, UserPostObject user, StatsPostObject stats) {
        super(language);
        this.user = user;
        this.stats = stats;
    }
}
