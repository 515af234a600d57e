package com.elsaren.util.host_fetch;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.msopentech.thali.android.toronionproxy.AndroidOnionProxyManager;
import com.msopentech.thali.toronionproxy.OnionProxyManager;
import com.msopentech.thali.toronionproxy.Utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class TorFetcher {

    private final static String REMOTE_ADDRESS = "config-source.example";
    private final static int REMOTE_PORT = 80;
    private final static String REMOTE_PATH = "/cipl/ios/config.json";
    private final Context context;

    public TorFetcher(Context context) {
        this.context = context;
    }

    public void fetch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchRawResponse();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @WorkerThread
    @Nullable
    private String fetchRawResponse() throws IOException, InterruptedException {
        OnionProxyManager onionProxyManager = new AndroidOnionProxyManager(context, "torfiles");
        try {
            if(onionProxyManager.startWithRepeat(240, 5)) {
                Socket socket = Utilities.socks4aSocketConnection(REMOTE_ADDRESS, REMOTE_PORT,
                        "127.0.0.1", onionProxyManager.getIPv4LocalHostSocksPort());
                PrintWriter outPrintWriter = new PrintWriter(socket.getOutputStream());
                outPrintWriter.println("GET "+  REMOTE_PATH + " HTTP/1.0");
                outPrintWriter.println();
                outPrintWriter.flush();
                BufferedReader inBufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = inBufferedReader.readLine()) != null) {
                    stringBuilder.append(line).append('\n');
                }
                return stringBuilder.toString();
            } else {
                Log.e("TorTest", "Couldn't start Tor!");
                return null;
            }
        } finally {
            onionProxyManager.stop();
        }
    }
}
