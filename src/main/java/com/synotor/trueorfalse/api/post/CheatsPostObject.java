/*
 * Keeps one shared instance, created when the class loads, with always_right set to "0". build()
 * returns that instance on every call, so each UserPostObject references the same object.
 */
package com.synotor.trueorfalse.api.post;

import com.google.gson.annotations.SerializedName;

public class CheatsPostObject {
    private static CheatsPostObject _object = build();

    @SerializedName("always_right")
    String alwaysRight;

    public static CheatsPostObject build() {
        if (_object == null) {
            _object = new CheatsPostObject();
            _object.alwaysRight = "0";
        }

        return _object;
    }
}
