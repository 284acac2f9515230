// Stand-in for the Facebook SDK's CallbackManager (a sign-in service, not reachable here): only the members this project calls.
package com.facebook;

import android.content.Intent;

/** Receives the sign-in screen's activity result; no sign-in screen is ever opened, so it never has one to handle. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
