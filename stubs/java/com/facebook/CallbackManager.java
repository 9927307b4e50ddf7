package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook callback manager. It takes the host's answer to the login Intent that
 * LoginButton starts (request code LoginManager.REQUEST_CODE): RESULT_OK with the profile extras
 * listed in LoginManager makes an AccessToken, sets it as current and calls onSuccess; RESULT_OK
 * without the "id" extra calls onError; any other result code calls onCancel.
 */
public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            loginCallback.onCancel();
            return true;
        }
        if (data == null || data.getStringExtra(LoginManager.EXTRA_ID) == null) {
            loginCallback.onError(new FacebookException("The login answer holds no profile"));
            return true;
        }
        JSONObject profile = new JSONObject();
        try {
            for (String key : new String[]{LoginManager.EXTRA_ID, LoginManager.EXTRA_NAME, LoginManager.EXTRA_GENDER,
                    LoginManager.EXTRA_EMAIL, LoginManager.EXTRA_PICTURE}) {
                if (data.getStringExtra(key) != null) {
                    profile.put(key, data.getStringExtra(key));
                }
            }
        } catch (JSONException e) {
            loginCallback.onError(new FacebookException(e.getMessage()));
            return true;
        }
        AccessToken token = new AccessToken(profile);
        AccessToken.setCurrentAccessToken(token);
        loginCallback.onSuccess(new LoginResult(token));
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
