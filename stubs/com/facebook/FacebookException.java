// Stand-in for the Facebook SDK's FacebookException (a sign-in service, not reachable here): only what this project uses.
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
