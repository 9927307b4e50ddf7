package com.google.android.gms.common.api;

/**
 * Stand-in for the Play services API key: names one service a GoogleApiClient is built with.
 * O is the type of the options the service takes.
 */
public class Api<O> {
}
