/*
 * Holds this app's two package-prefixed permission name strings, C2D_MESSAGE and MAPS_RECEIVE.
 */
package com.ixbevan.opticexpo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixbevan.opticexpo.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.ixbevan.opticexpo.permission.MAPS_RECEIVE";
    }
}
