// Stand-in for Google Mobile Ads (an ad service): an ad request and its builder. Only the members this project calls.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    /** Builder: new AdRequest.Builder().build() gives a request. */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
