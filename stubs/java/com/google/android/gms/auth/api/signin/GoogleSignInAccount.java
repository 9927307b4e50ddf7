package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for the Google signed-in account: the display name and e-mail the sign-in returned.
 */
public class GoogleSignInAccount {
    private final String displayName;
    private final String email;

    public GoogleSignInAccount(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
