/*
 * Stand-in for the Thali project's AndroidOnionProxyManager
 * (com.msopentech.thali.android.toronionproxy). Not served here, and Tor cannot run here (no Tor
 * binary). It starts nothing: startWithRepeat returns false without waiting, and there is no
 * SOCKS port to give. The app's receiver for this class's bootstrap broadcasts simply hears
 * nothing.
 */
package com.msopentech.thali.android.toronionproxy;

import android.content.Context;
import android.util.Log;

import com.msopentech.thali.toronionproxy.OnionProxyManager;

import java.io.IOException;

public class AndroidOnionProxyManager extends OnionProxyManager {

    private static final String TAG = "AndroidOnionProxyManager";

    private final String workingSubDirectoryName;

    public AndroidOnionProxyManager(Context context, String workingSubDirectoryName) {
        this.workingSubDirectoryName = workingSubDirectoryName;
    }

    @Override
    public boolean startWithRepeat(int secondsBeforeTimeOut, int numberOfRetries) {
        Log.w(TAG, "Tor is not available in this build; not started (" + workingSubDirectoryName
                + ")");
        return false;
    }

    @Override
    public int getIPv4LocalHostSocksPort() throws IOException {
        throw new IOException("Tor is not running");
    }
}
