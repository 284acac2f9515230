/*
 * Request envelope carrying a token, a timestamp, a language and an optional PostData payload. The
 * shorter constructors chain to the full one and fill the missing values with null. Before
 * sending, SynoTorConverterFactory drops the token key and replaces data with its Base64 text.
 */
package com.synotor.trueorfalse.api.post;

import com.google.gson.annotations.SerializedName;

public class PostObject {
    @SerializedName("token")
    String token;
    
    @SerializedName("timestamp")
    Long timeStamp;
    
    @SerializedName("language")
    String language;

    @SerializedName("data")
    PostData data;

    public PostObject(String language) {
        this(null, null, language);
    }

    public PostObject(String token, Long timeStamp, String language) {
        this(token, timeStamp, language, null);
    }

    public PostObject(String token, Long timeStamp, String language, PostData data) {
        this.token = token;
        this.timeStamp = timeStamp;
        this.language = language;
        this.data = data;
    }
}
