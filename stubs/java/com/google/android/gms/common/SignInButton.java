package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for the Google sign-in button: a plain Button labelled for sign-in. The click is
 * handled by whoever sets the OnClickListener; size and scopes change nothing here.
 */
public class SignInButton extends Button {
    public static final int SIZE_STANDARD = 0;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in");
    }

    public void setSize(int size) {
    }

    public void setScopes(Scope[] scopes) {
    }
}
