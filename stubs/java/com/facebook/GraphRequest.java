package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook Graph request, /me only. With no Graph server here, it answers from
 * the profile held by the access token (see CallbackManager), keeping the fields named in the
 * "fields" parameter (comma-separated; id and name when none is given). "picture" comes back as
 * {"data": {"url": ...}}. executeAsync hands the answer to the callback on the main thread.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject object = new JSONObject();
        String fields = parameters.getString("fields", "id,name");
        JSONObject profile = accessToken.getProfile();
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                if (!profile.has(field)) {
                    continue;
                }
                if (field.equals("picture")) {
                    JSONObject data = new JSONObject().put("url", profile.getString(field));
                    object.put(field, new JSONObject().put("data", data));
                } else {
                    object.put(field, profile.get(field));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.REQUESTS)) {
            Log.d("GraphRequest", "GET /me fields=" + fields + " -> " + object);
        }
        final GraphResponse response = new GraphResponse(object);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(object, response);
            }
        });
    }
}
