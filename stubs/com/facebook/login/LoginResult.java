// Stand-in for the Facebook SDK's LoginResult (a sign-in service, not reachable here): the project uses it only as a type.
package com.facebook.login;

/** The result of a successful sign-in; none ever happens here. */
public final class LoginResult {
    private LoginResult() {
    }
}
