/*
 * Facebook login callback with empty success, cancel and error handlers, so any login outcome
 * passed to it is ignored.
 */
package com.synotor.trueorfalse.data;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

final class EmptyLoginCallback implements FacebookCallback<LoginResult>{

    @Override
    public void onSuccess(LoginResult loginResult) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {

    }
}
