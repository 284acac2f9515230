// Stand-in for Google Mobile Ads (an ad service), under the obfuscated name AdManager calls: an ad request and its builder. Only the members this project calls.
package com.google.android.gms.ads;

public final class e_2 {
    private e_2() {
    }

    /** Builder: new e_2.a_2().d() gives a request. */
    public static final class a_2 {
        public e_2 d() {
            return new e_2();
        }
    }
}
