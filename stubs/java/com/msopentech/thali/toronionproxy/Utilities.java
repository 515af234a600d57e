/*
 * Stand-in for the Thali project's Utilities (com.msopentech.thali.toronionproxy).
 * Not served here. socks4aSocketConnection really opens a connection through a SOCKS4a proxy
 * (the protocol lets the proxy resolve the host name, as .onion names need); in this build no
 * Tor proxy is ever started, so the app never gets that far.
 */
package com.msopentech.thali.toronionproxy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

public final class Utilities {

    private static final int CONNECT_TIMEOUT_MILLIS = 60000;

    private Utilities() {
    }

    /**
     * Connects to networkHost:networkPort through the SOCKS4a proxy at socksHost:socksPort and
     * returns the socket, ready for the application protocol.
     */
    public static Socket socks4aSocketConnection(String networkHost, int networkPort,
            String socksHost, int socksPort) throws IOException {
        Socket socket = new Socket();
        try {
            socket.setSoTimeout(CONNECT_TIMEOUT_MILLIS);
            socket.connect(new InetSocketAddress(socksHost, socksPort), CONNECT_TIMEOUT_MILLIS);

            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeByte(0x04);                // SOCKS version 4
            out.writeByte(0x01);                // CONNECT
            out.writeShort(networkPort);
            out.writeInt(0x00000001);           // 0.0.0.1: the proxy resolves the name (4a)
            out.writeByte(0x00);                // empty user id
            out.write(networkHost.getBytes(Charset.forName("US-ASCII")));
            out.writeByte(0x00);
            out.flush();

            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte nullByte = in.readByte();
            byte status = in.readByte();
            if (nullByte != 0x00 || status != 0x5a) {
                throw new IOException("SOCKS4a connect to " + networkHost + ":" + networkPort
                        + " refused, status " + (status & 0xff));
            }
            in.readFully(new byte[6]);          // bound port and address, unused
            socket.setSoTimeout(0);             // the handshake timeout is not the caller's
            return socket;
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }
}
