/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Play services base).
 * Play services is a program of the device, not served here; push is a host here instead. Only
 * the result code the app compares with is needed.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
