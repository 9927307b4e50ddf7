package com.google.android.gms.common;

/**
 * Stand-in for the Play services connection result, the argument of
 * GoogleApiClient.OnConnectionFailedListener. With no Play services here the client never connects
 * or reports one.
 */
public class ConnectionResult {
}
