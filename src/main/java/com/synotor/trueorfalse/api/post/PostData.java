/*
 * Base of the data payloads, giving each subclass a language field that is serialized as
 * "language".
 */
package com.synotor.trueorfalse.api.post;

import com.google.gson.annotations.SerializedName;

public abstract class PostData {
    @SerializedName("language")
    protected String language;

    public PostData(String language) {
        this.language = language;
    }
}
