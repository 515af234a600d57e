package com.meldalor.sdk.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The SDK's clock: device time corrected by the offset an SNTP server reports. prepare() sends
 * one query on a background thread and returns at once; until an answer arrives, or when no
 * server is set, get() is the device time.
 */
public class NtpWrapper {

    /**
     * System property naming the SNTP server, as host or host:port (port 123 when left out).
     */
    public static final String PROPERTY_SERVER = "meldalor.ntp.server";

    private static final int NTP_PORT = 123;
    private static final int TIMEOUT_MILLIS = 5000;
    private static final int PACKET_SIZE = 48;
    private static final int OFFSET_RECEIVE_TIME = 32;
    private static final int OFFSET_TRANSMIT_TIME = 40;
    // Seconds from 1900-01-01 (NTP era 0) to 1970-01-01.
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private volatile long offsetMillis;

    public void prepare() {
        final String server = System.getProperty(PROPERTY_SERVER);
        if (server == null || server.isEmpty()) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int colon = server.lastIndexOf(':');
                    offsetMillis = colon < 0
                            ? requestOffset(server, NTP_PORT)
                            : requestOffset(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
                } catch (Exception ignored) {
                    // No answer: the device time stays in use.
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

    private static long requestOffset(String host, int port) throws IOException {
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(TIMEOUT_MILLIS);
            byte[] buffer = new byte[PACKET_SIZE];
            // LI 0, version 3, mode 3 (client)
            buffer[0] = 0x1B;
            long requestTime = System.currentTimeMillis();
            writeTimestamp(buffer, OFFSET_TRANSMIT_TIME, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), port));

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTime = System.currentTimeMillis();

            long receiveTime = readTimestamp(buffer, OFFSET_RECEIVE_TIME);
            long transmitTime = readTimestamp(buffer, OFFSET_TRANSMIT_TIME);
            // Clock offset as RFC 4330 defines it: ((T2 - T1) + (T3 - T4)) / 2
            return ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
        } finally {
            socket.close();
        }
    }

    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUnsigned32(buffer, offset);
        long fraction = readUnsigned32(buffer, offset + 4);
        return (seconds - SECONDS_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
    }

    private static void writeTimestamp(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000 + SECONDS_1900_TO_1970;
        long fraction = millis % 1000 * 0x100000000L / 1000;
        writeUnsigned32(buffer, offset, seconds);
        writeUnsigned32(buffer, offset + 4, fraction);
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        return (buffer[offset] & 0xFFL) << 24 | (buffer[offset + 1] & 0xFFL) << 16
                | (buffer[offset + 2] & 0xFFL) << 8 | buffer[offset + 3] & 0xFFL;
    }

    private static void writeUnsigned32(byte[] buffer, int offset, long value) {
        buffer[offset] = (byte) (value >> 24);
        buffer[offset + 1] = (byte) (value >> 16);
        buffer[offset + 2] = (byte) (value >> 8);
        buffer[offset + 3] = (byte) value;
    }
}
