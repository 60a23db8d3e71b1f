/*
 * Stand-in for Google Play services' ConnectionResult (play-services is not served, and this
 * host has no Play services): only the member that the app reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
