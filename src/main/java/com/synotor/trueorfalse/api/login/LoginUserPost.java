/*
 * Login request body that combines the device and app fields of UserPostObject with email,
 * password and facebookId. The id passed to the superclass is always null, so Gson with default
 * settings leaves out the "id" key.
 */
package com.synotor.trueorfalse.api.login;

import com.google.gson.annotations.SerializedName;

import com.synotor.trueorfalse.api.post.UserPostObject;

public class LoginUserPost extends UserPostObject {
    @SerializedName("email")
    String email;

    @SerializedName("password")
    String password;

    @SerializedName("facebookId")
    String facebookId;

    public LoginUserPost(String version, String platform, String premium, String region, String email, String password, String facebookId, String country) {
        super(null, version, platform, premium, region, country);

        this.email = email;
        this.password = password;
        this.facebookId = facebookId;
    }
}
