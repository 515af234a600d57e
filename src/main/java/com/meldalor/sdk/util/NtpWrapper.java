package com.meldalor.sdk.util;

import com.elsaren.util.SntpClient;

/**
 * The SDK's clock: device time corrected by the offset an SNTP server reports. prepare() sends
 * one query on a background thread and returns at once; until an answer arrives, or when no
 * server is set, get() is the device time.
 */
public class NtpWrapper {

    /**
     * System property naming the SNTP server's host.
     */
    public static final String PROPERTY_SERVER = "meldalor.ntp.server";

    private static final int TIMEOUT_MILLIS = 5000;

    private volatile long offsetMillis;

    public void prepare() {
        final String server = System.getProperty(PROPERTY_SERVER);
        if (server == null || server.isEmpty()) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SntpClient client = new SntpClient();
                // No answer: the device time stays in use.
                if (client.requestTime(server, TIMEOUT_MILLIS)) {
                    offsetMillis = client.getNtpTime() - System.currentTimeMillis();
                }
            }
        }, "NtpWrapper");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Current time in milliseconds since the epoch.
     */
    public long get() {
        return System.currentTimeMillis() + offsetMillis;
    }
}
