/*
 * Sync profile-update body that adds avatar, name, email and password, under their Gson keys, to
 * UserPostObject. The constructor passes id, version, platform, premium, region and country to the
 * parent.
 */
package com.synotor.trueorfalse.api.sync;

import com.google.gson.annotations.SerializedName;

import com.synotor.trueorfalse.api.post.UserPostObject;

/**
 * Profile update for sync: the avatar plus a new name, email or password.
 */
public class SyncUserPost extends UserPostObject{

    @SerializedName("avatar")
    String avatar;
    @SerializedName("name")
    String name;
    @SerializedName("email")
    String email;
    @SerializedName("password")
    String password;


    public SyncUserPost(Long userId, String version, String platform, String premium, String region, String avatar, String country, String name, String email, String password) {
        super(userId, version, platform, premium, region, country);
        this.avatar = avatar;
        // Null arguments leave these fields null, which Gson omits by default, so only the values
        // given are sent; the avatar is assigned even when it is null.
        if (name != null) this.name = name;
        if (email != null) this.email = email;
        if (password != null) this.password = password;
    }


}
