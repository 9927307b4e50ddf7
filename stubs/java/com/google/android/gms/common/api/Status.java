package com.google.android.gms.common.api;

/**
 * Stand-in for the Play services call status: a status code, 0 meaning success.
 */
public class Status {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_FAILED = 12500;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }
}
