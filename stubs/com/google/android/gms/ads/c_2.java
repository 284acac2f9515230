// Stand-in for Google Mobile Ads (an ad service), under the obfuscated name AdManager calls: the ad listener. Only the members this project calls.
package com.google.android.gms.ads;

/** Ad events; each does nothing unless overridden. l() is sent when an ad is shown, f() when it closes. */
public abstract class c_2 {
    /** The ad closed. */
    public void f() {
    }

    /** Loading failed, with an error code. */
    public void g(int errorCode) {
    }

    /** Loading failed, with the error. */
    public void h(m error) {
    }

    public void j() {
    }

    /** An ad loaded. */
    public void k() {
    }

    /** The ad is on screen. */
    public void l() {
    }
}
