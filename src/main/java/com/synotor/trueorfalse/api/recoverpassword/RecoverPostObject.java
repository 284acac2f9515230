/*
 * Password-recovery request body made of the language passed to PostData plus the email, which
 * Gson writes under "email".
 */
package com.synotor.trueorfalse.api.recoverpassword;

import com.google.gson.annotations.SerializedName;

import com.synotor.trueorfalse.api.post.PostData;

public class RecoverPostObject extends PostData {
    @SerializedName("email")
    String email;

    public RecoverPostObject(String language, String email) {
        super(language);
        this.email = email;
    }
}
