package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook Graph response: the JSON object a request answered with.
 */
public class GraphResponse {
    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    @Override
    public String toString() {
        return "{Response: " + object + "}";
    }
}
