/*
 * One no-argument method, onResult, for reporting that a result is ready.
 */
package com.synotor.trueorfalse.dialog;

public interface Callback {
    public void onResult();
}
