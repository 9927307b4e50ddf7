package com.facebook;

/**
 * Stand-in for the Facebook SDK logging switches: which kinds of SDK activity are written to the log.
 */
public enum LoggingBehavior {
    REQUESTS
}
