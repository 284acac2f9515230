// Stand-in for the Facebook SDK's GraphRequest (a sign-in service, not reachable here): only the members this project calls.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/** A Graph API request; the service is out of reach, so every request fails. */
public class GraphRequest {
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Reports, on the main looper, no object and a response carrying an error. */
    public void executeAsync() {
        GraphResponse response = new GraphResponse(new FacebookException("Facebook is not reachable (fields: "
                + parameters.getString("fields") + ")"));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null)
                callback.onCompleted(null, response);
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
