package com.meldalor.sdk.config.fetcher;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.FonLogger;
import com.meldalor.sdk.OnionCallback;
import com.meldalor.sdk.config.ConfigWrapper;
import com.msopentech.thali.android.toronionproxy.AndroidOnionProxyManager;
import com.msopentech.thali.toronionproxy.OnionProxyManager;
import com.msopentech.thali.toronionproxy.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

/**
 * Gets the config from the onion service through Tor, which it starts first.
 */
public class OnionConfigFetcher extends AbstractFetcher {

    private static final String STORAGE_PATH = "torfiles";
    private static final String ONION_ADDRESS = "useatbriygp4g3ye.onion";
    private static final int ONION_PORT = 80;
    private static final String CONFIG_PATH = "/config/";
    private static final int TOR_START_TIMEOUT_SECONDS = 240;
    private static final int TOR_START_RETRIES = 7;
    private static final String HEADER_END = "\r\n\r\n";

    @NonNull
    private final Context context;
    private final int timeoutSeconds;
    @Nullable
    private final OnionCallback onionCallback;

    /**
     * @param timeoutSeconds  read timeout once connected; 0 waits without limit
     */
    public OnionConfigFetcher(@NonNull Context context, @NonNull FonLogger logger, int timeoutSeconds,
                              @Nullable OnionCallback onionCallback) {
        super(logger);
        this.context = context;
        this.timeoutSeconds = timeoutSeconds;
        this.onionCallback = onionCallback;
    }

    @NonNull
    @Override
    public ConfigWrapper fetch(@NonNull String fileName, @NonNull byte[] key) throws Exception {
        if (onionCallback != null) {
            onionCallback.onOnionFetchingBegin();
        }
        try {
            OnionProxyManager onionProxyManager = new AndroidOnionProxyManager(context, STORAGE_PATH);
            if (!onionProxyManager.startWithRepeat(TOR_START_TIMEOUT_SECONDS, TOR_START_RETRIES)) {
                throw new IOException("Tor cannot be started");
            }

            Socket socket = Utilities.socks4aSocketConnection(ONION_ADDRESS, ONION_PORT,
                    "127.0.0.1", onionProxyManager.getIPv4LocalHostSocksPort());
            String response;
            try {
                socket.setSoTimeout((int) TimeUnit.MILLISECONDS.convert(timeoutSeconds, TimeUnit.SECONDS));
                OutputStream out = socket.getOutputStream();
                out.write(("GET " + CONFIG_PATH + fileName + " HTTP/1.0\r\nHost: " + ONION_ADDRESS
                        + "\r\n\r\n").getBytes("US-ASCII"));
                out.flush();
                response = readAll(socket.getInputStream());
            } finally {
                socket.close();
            }

            // The status line reads "HTTP/1.0 200 OK"; the body follows the first empty line.
            int headerEnd = response.indexOf(HEADER_END);
            String[] statusLine = response.substring(0, Math.max(response.indexOf("\r\n"), 0)).split(" ");
            if (headerEnd < 0 || statusLine.length < 2 || !statusLine[1].startsWith("2")) {
                throw new IOException("Unexpected onion response: "
                        + (statusLine.length > 0 ? statusLine[0] : ""));
            }
            logger.log("TOR: config received");
            return ConfigWrapper.retrieveConfigFromEncryptedSource(
                    response.substring(headerEnd + HEADER_END.length()), key);
        } finally {
            if (onionCallback != null) {
                onionCallback.onOnionFetchingEnd();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toString("UTF-8");
    }
}
