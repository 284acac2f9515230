// Stand-in for the app store's version lookup, which cannot be reached here: only what UpdateChecker calls.
package com.synotor.trueorfalse.utils.update;

import com.synotor.trueorfalse.BuildConfig;

/**
 * Answers with the running version code ("no newer version") unless a test's own call has set
 * one through setStoreVersionCode.
 */
public class StoreLookup {
    private static volatile Integer versionCode = null;

    /** For tests: the version code the store answers with. */
    public static void setStoreVersionCode(int code) {
        versionCode = code;
    }

    static int latestVersionCode() {
        Integer code = versionCode;
        return code == null ? BuildConfig.VERSION_CODE : code;
    }
}
