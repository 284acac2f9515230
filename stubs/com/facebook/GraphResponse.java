// Stand-in for the Facebook SDK's GraphResponse (a sign-in service, not reachable here): only the members this project calls.
package com.facebook;

public class GraphResponse {
    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    /** Why the request failed; null for a success (which never happens here). */
    public FacebookException getError() {
        return error;
    }
}
