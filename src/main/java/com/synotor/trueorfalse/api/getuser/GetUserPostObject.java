/*
 * Request payload for fetching a user: the language inherited from PostData plus the user's
 * numeric id, sent as "id".
 */
package com.synotor.trueorfalse.api.getuser;

import com.google.gson.annotations.SerializedName;

import com.synotor.trueorfalse.api.post.PostData;

public class GetUserPostObject extends PostData {
    @SerializedName("id")
    Long id;
    
    public GetUserPostObject(String language, Long id) {
        super(language);

        this.id = id;
    }
}
