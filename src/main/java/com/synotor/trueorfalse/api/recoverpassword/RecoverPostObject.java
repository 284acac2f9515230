package com.synotor.trueorfalse.api.recoverpassword;

import b.b.e.v.c_2;

import com.synotor.trueorfalse.api.post.PostData;

/**
 * Request body for password recovery; the email is serialised under "email".
 */
public class RecoverPostObject extends PostData {
    @c_2("email")
    String email;

    public RecoverPostObject(String date, String email) {
        super(date);
        this.email = email;
    }
}
