/*
 * Sign-up request body that adds a name, written by Gson as "name", to the LoginUserPost fields;
 * the constructor passes every other argument to the parent in the same order.
 */
package com.synotor.trueorfalse.api.signup;

import com.google.gson.annotations.SerializedName;

import com.synotor.trueorfalse.api.login.LoginUserPost;

public class SignUpUserPost extends LoginUserPost {
    @SerializedName("name")
    String name;

    public SignUpUserPost(String version, String platform, String premium, String region, String name, String email, String password, String facebookId, String country) {
        super(version, platform, premium, region, email, password, facebookId, country);
        this.name = name;
    }
}
