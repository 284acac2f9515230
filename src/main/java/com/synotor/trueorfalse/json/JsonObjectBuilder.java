package com.synotor.trueorfalse.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrapper over org.json.JSONObject for reading and rewriting a JSON object.
 */
public class JsonObjectBuilder {
    private final JSONObject object;

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public JsonObjectBuilder(String json) throws JSONException {
        this(new JSONObject(json));
    }

    private JsonObjectBuilder(JSONObject object) {
        this.object = object;
    }

    public boolean has(String key) {
        return object.has(key);
    }

    /**
     * Returns the removed value, or null when the key was absent.
     */
    public Object remove(String key) {
        return object.remove(key);
    }

    /**
     * Returns this so puts can be chained.
     */
    public JsonObjectBuilder put(String key, String value) throws JSONException {
        object.put(key, value);
        return this;
    }

    /**
     * The value under key, or null when it is missing or a JSON null.
     */
    public Object opt(String key) {
        Object value = object.opt(key);
        // JSONObject.NULL is mapped to null, so callers need only one null check.
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * The sub-object under key; its toString is that object's JSON text.
     */
    public JsonObjectBuilder getObject(String key) throws JSONException {
        return new JsonObjectBuilder(object.getJSONObject(key));
    }

    /**
     * Throws JSONException when the key is missing.
     */
    public String getString(String key) throws JSONException {
        return object.getString(key);
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
