// Stand-in for the Facebook SDK's LoginButton (a sign-in service, not reachable here): only the members this project calls.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A Button whose click would start a Facebook sign-in; no service is reachable, so each click reports onCancel. */
public class LoginButton extends Button {
    private List<String> readPermissions = Collections.emptyList();
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = Arrays.asList(permissions);
    }

    /**
     * The CallbackManager is ignored here; in the Facebook SDK it passes the sign-in result back.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        final FacebookCallback<LoginResult> target = callback;
        if (target != null)
            new Handler(Looper.getMainLooper()).post(target::onCancel);
        return true;
    }
}
