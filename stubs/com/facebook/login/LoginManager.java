// Stand-in for the Facebook SDK's LoginManager (a sign-in service, not reachable here): only the members this project calls.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Nobody is signed in, so there is nothing to clear. */
    public void logOut() {
    }
}
