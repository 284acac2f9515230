/*
 * Request body that carries the chosen language twice: through PostData and again under the JSON
 * name databaseLanguage.
 */
package com.synotor.trueorfalse.api.version;

import com.google.gson.annotations.SerializedName;

import com.synotor.trueorfalse.api.post.PostData;

public class UpdateDBPostObject extends PostData {
    @SerializedName(value = "databaseLanguage")
    String dbLanguage;

    public UpdateDBPostObject(String language) {
        super(language);
        dbLanguage = language;
    }

}
