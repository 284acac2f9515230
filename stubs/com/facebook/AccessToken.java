// Stand-in for the Facebook SDK's AccessToken (a sign-in service, not reachable here): only the members this project calls.
package com.facebook;

/** Nobody is ever signed in to Facebook, so there is no current token. */
public final class AccessToken {
    private AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
