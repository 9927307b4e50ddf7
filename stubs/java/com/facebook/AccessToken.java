package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook access token: made by CallbackManager from the profile the host's login
 * answered with, it becomes the current token and carries that profile for the /me request.
 * The current token lives for the process; LoginManager.logOut clears it.
 */
public class AccessToken {
    private static AccessToken current;

    private final JSONObject profile;

    AccessToken(JSONObject profile) {
        this.profile = profile;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    JSONObject getProfile() {
        return profile;
    }
}
