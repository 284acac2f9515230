/*
 * Request body that passes the language to PostData and adds an Integer version, which Gson writes
 * under the name version.
 */
package com.synotor.trueorfalse.api.version;

import com.google.gson.annotations.SerializedName;

import com.synotor.trueorfalse.api.post.PostData;

public class VersionPostObject extends PostData {
    @SerializedName(value = "version")
    Integer version;

    public VersionPostObject(String language, Integer onlineVersion) {
        super(language);
        version = onlineVersion;
    }

}
