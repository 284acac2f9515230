package com.synotor.trueorfalse.api.sync;

import com.google.gson.annotations.SerializedName;

import com.synotor.trueorfalse.api.post.UserPostObject;

/**
 * Profile update for sync; username is serialised under "email", and the email parameter is passed
 * on to the parent object.
 */
public class SyncUserPost extends UserPostObject{

    @SerializedName("avatar")
    String avatar;
    @SerializedName("name")
    String name;
    @SerializedName("email")
    String username;
    @SerializedName("password")
    String password;


    public SyncUserPost(Long userId, String date, String clientVersion, String facebookId, String email, String avatar, String country, String name, String username, String password) {
        super(userId, date, clientVersion, facebookId, email, country);
        this.avatar = avatar;
        // Null arguments leave the fields unset, so they stay null and are not assigned.
        if (name != null) this.name = name;
        if (username != null) this.username = username;
        if (password != null) this.password = password;
    }


}
