/*
 * Stand-in for the Thali project's OnionProxyManager (com.msopentech.thali.toronionproxy).
 * Not served here, and Tor cannot run here: there is no Tor binary to start. The stand-in
 * manager starts nothing and says so (startWithRepeat returns false at once), so the app's
 * config fetch moves on to its other sources.
 */
package com.msopentech.thali.toronionproxy;

import java.io.IOException;

public abstract class OnionProxyManager {

    /**
     * Tries to start Tor, up to numberOfRetries times, each given secondsBeforeTimeOut.
     * Returns whether Tor is running and bootstrapped.
     */
    public abstract boolean startWithRepeat(int secondsBeforeTimeOut, int numberOfRetries)
            throws InterruptedException, IOException;

    /** Local SOCKS port of the running Tor; throws IOException when Tor is not running. */
    public abstract int getIPv4LocalHostSocksPort() throws IOException;

    /** Stops the Tor that startWithRepeat started; the stand-in starts none, so nothing is stopped. */
    public void stop() throws IOException {
    }
}
