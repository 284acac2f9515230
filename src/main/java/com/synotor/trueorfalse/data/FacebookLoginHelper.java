/*
 * Connects a Facebook LoginButton to a LoginListener that gets one boolean per login attempt. init
 * creates the CallbackManager and registers permissions and a LoginCallback on the button; the
 * hosting screen must then forward its activity results through onActivityResult so the manager
 * can dispatch them. On success a Graph me request fetches id, name and email and stores the email
 * in UserPrefs. If no Profile is loaded yet, a background task polls for one before reporting.
 * Cancel, error or a failed Graph response report false, and release clears the manager and
 * listener so later results are not reported.
 */
package com.synotor.trueorfalse.data;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import org.json.JSONObject;

public class FacebookLoginHelper {
    static {
        CallbackManager.Factory.create();
    }

    private LoginListener listener;
    /**
     * Created by init and null until then; in that case onActivityResult throws inside its try and
     * only prints the stack trace.
     */
    private CallbackManager callbackManager;

    public FacebookLoginHelper(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Without this forwarding the registered LoginCallback never receives the login outcome.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A new CallbackManager is made on each call, so calling init again replaces the one that
     * earlier results were routed to.
     */
    public void init(LoginButton loginButton) {
        try {
            callbackManager = CallbackManager.Factory.create();
            registerCallback(loginButton);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * After this the listener null checks in the callbacks skip reporting; init must run again
     * before the helper is reused.
     */
    public void release() {
        callbackManager = null;
        listener = null;
    }

    public void configurePermissions(LoginButton loginButton) {
        // Called by registerCallback before the callback is attached; the email permission is what
        // lets the Graph response below carry an email field.
        loginButton.setReadPermissions("public_profile", "email", "user_friends");
    }

    /**
     * A null button is ignored; an exception from the button is printed and leaves it without this
     * callback.
     */
    public void registerCallback(LoginButton loginButton) {
        if(loginButton != null) {
            try {
                configurePermissions(loginButton);
                loginButton.registerCallback(callbackManager, new LoginCallback());
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    public interface LoginListener {
        public void onLoginResult(boolean success);
    }

    private class LoginCallback implements FacebookCallback<LoginResult> {

        /**
         * Reports false and keeps an exception thrown by the listener from reaching the SDK.
         */
        private void notifyFailure(){
            if(listener != null) {
                try {
                    listener.onLoginResult(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onCancel() {
            notifyFailure();
        }

        @Override
        public void onError(FacebookException error){
            notifyFailure();
        }

        @Override
        public void onSuccess(LoginResult loginResult) {

            // Uses the token the SDK set for this login; the listener is called from onCompleted,
            // not from this method.
            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject user, GraphResponse response) {
                            // A null user or a response error counts as failure and is reported
                            // with false.
                            if (user != null && response.getError() == null) {
                                // Stays empty when the field is absent, null or unreadable, so an
                                // empty email is saved in place of any earlier one.
                                String email = "";
                                if (user.has("email")){
                                    try {
                                        email = user.getString("email");
                                        if (email == null)
                                            email = "";
                                    }catch(Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                                UserPrefs.setUserEmail(email);
                                // Success is only reported once a Profile exists; with one already
                                // loaded it is reported at once.
                                if (Profile.getCurrentProfile() == null) {
                                    // Wait until the profile has been fetched before reporting success
                                    AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
                                        @Override
                                        protected String doInBackground(String... strings) {
                                            synchronized (this) {
                                                // Gives up after 100 tries (10 s), so a fetch that
                                                // fails ends the wait and reports the failure.
                                                int tries = 0;
                                                while (Profile.getCurrentProfile() == null && tries++ < 100) {
                                                    try {
                                                        Profile.fetchProfileForCurrentAccessToken();
                                                        // wait needs the monitor held by the synchronized
                                                        // block; with no notify it acts as a 100 ms pause
                                                        // between fetch attempts.
                                                        wait(100);
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            }
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(String s) {
                                            if(listener != null){
                                                // Runs on the main thread after polling ends and
                                                // reports true only if a profile appeared within the
                                                // tries.
                                                listener.onLoginResult(Profile.getCurrentProfile() != null);
                                            }
                                        }
                                    };
                                    // The thread pool executor keeps this long wait from holding
                                    // up tasks queued on AsyncTask's serial default executor.
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    if(listener != null){
                                        listener.onLoginResult(true);
                                    }
                                }
                            } else {
                                if(listener != null){
                                    listener.onLoginResult(false);
                                }
                            }
                        }

                    });

            // Limits the me request to these fields; email arrives only when the permission was
            // granted.
            Bundle params = new Bundle();
            params.putString("fields", "id,name,email");
            request.setParameters(params);
            request.executeAsync();

        }
    }
}
