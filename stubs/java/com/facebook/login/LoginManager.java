package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook login manager. The login is answered by the host: LoginButton starts
 * an activity for result with an Intent of action ACTION_LOGIN (extra EXTRA_PERMISSIONS: the read
 * permissions, a String array) and request code REQUEST_CODE. The host answers RESULT_OK with the
 * profile as String extras "id", "name", "gender", "email" and "picture" (the picture URL), or
 * RESULT_CANCELED; the activity passes it to CallbackManager.onActivityResult.
 * logOut clears the current access token.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 0xFB;
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_GENDER = "gender";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_PICTURE = "picture";

    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
