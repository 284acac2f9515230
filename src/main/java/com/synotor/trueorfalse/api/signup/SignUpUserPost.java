package com.synotor.trueorfalse.api.signup;

import com.google.gson.annotations.SerializedName;

import com.synotor.trueorfalse.api.login.LoginUserPost;

/**
 * Sign-up request: the login payload plus the user's name, serialised under "name".
 */
public class SignUpUserPost extends LoginUserPost {
    @SerializedName("name")
    String name;

    public SignUpUserPost(String date, String email, String password, String facebookId, String name, String language, String appVersionCode, String avatar, String clientVersion) {
        super(date, email, password, facebookId, language, appVersionCode, avatar, clientVersion);
        this.name = name;
    }
}
