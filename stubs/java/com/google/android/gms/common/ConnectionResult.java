package com.google.android.gms.common;

/**
 * Stand-in for the Play services connection result: the error code a GoogleApiClient reports
 * when it cannot connect. Here Play services are never present, so it is always SERVICE_MISSING.
 */
public class ConnectionResult {
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

}
