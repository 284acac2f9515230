// Stand-in for the Facebook SDK's Profile (a sign-in service, not reachable here): only the members this project calls.
package com.facebook;

/** The signed-in user's profile; nobody is ever signed in, so there is none. */
public final class Profile {
    private final String id;
    private final String name;

    private Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return null;
    }

    /** Without a current access token there is nothing to fetch. */
    public static void fetchProfileForCurrentAccessToken() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
