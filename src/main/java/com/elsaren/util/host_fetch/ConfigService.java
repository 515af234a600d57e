package com.elsaren.util.host_fetch;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.EncryptionUtils;
import com.elsaren.util.HostCatalogHelper;
import com.elsaren.util.NonfatalException;
import com.elsaren.util.SntpClient;
import com.elsaren.util.Utils;
import com.flurry.android.FlurryAgent;
import com.meldalor.sdk.config.Config;
import com.google.gson.Gson;
import com.msopentech.thali.android.toronionproxy.AndroidOnionProxyManager;
import com.msopentech.thali.toronionproxy.OnionProxyManager;
import com.msopentech.thali.toronionproxy.Utilities;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.RandomStringUtils;

public class ConfigService extends Service {

    private static final String LOG_TAG = ConfigService.class.getSimpleName();

    public static final String EXTRA_MESSENGER_OUT = "Messenger";
    public static final String CONFIG_DATA_KEY = "data";
    public static final String CONFIG_NTP_TIMESTAMP_KEY = "ntp_timestamp";

    public static final int MSG_RESULT_SUCCESS = 1;
    public static final int MSG_RESULT_FAILURE = 2;
    public static final int MSG_BOOTSTRAP_STATUS = 3;
    public static final int MSG_MESSENGER_OUT = 4;

    private boolean isBeingFetched;
    private boolean configFetched;
    private boolean configFetchFailed;
    private boolean fetchViaTorFailed;
    private Gson gson = new Gson();
    private int configStoredCounter;
    private int configHardcodedCounter;
    private int lastBootstrapPercent;
    private String lastBootstrapInfo;
    private HostCatalog catalog;
    private boolean receiverRegistered;
    private Messenger messengerOut;
    private long ntpTimestamp;

    public ConfigService() {
        catalog = MeldalorApplication.getHostCatalog();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return  messangerIn.getBinder();
    }

    /**
     * Тут нам дают на вход Messenger, по которому мы будет слать сообщения о результатах запроса
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Bundle extras;
            if (intent != null && (extras = intent.getExtras()) != null) {
                messengerOut = (Messenger) extras.get(EXTRA_MESSENGER_OUT);
                fetch();
            } else {
                DeviceInfoUtils.log(LOG_TAG, "Finishing abruptly...");
                finishWithFailure();
            }
        } catch (Exception e) {
            DeviceInfoUtils.logException(e);
        }
        return Service.START_STICKY;
    }

    @UiThread
    private void fetch() {
        try {
            isBeingFetched = true;
            configFetched = false;
            configFetchFailed = false;
            configStoredCounter = 0;
            configHardcodedCounter = 0;
            lastBootstrapPercent = 0;
            lastBootstrapInfo = null;
            ntpTimestamp = -1;

            if (Utils.hasInternetConnection(this)) {
                registerReceiver();
                fetchViaDailyAddress();
            }
            else {
                DeviceInfoUtils.log(LOG_TAG, "Finishing due to no connection...");
                finishWithFailure();
            }
        } catch (Exception e) {
            DeviceInfoUtils.logException(e);
            finishWithFailure();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

// <editor-fold desc="Receiver">

    private OnionProxyLogReceiver onionProxyLogReceiver = new OnionProxyLogReceiver();

    private void registerReceiver() {
        if (!receiverRegistered) {
            HandlerThread thread = new HandlerThread(ConfigService.class.getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            registerReceiver(onionProxyLogReceiver,
                    new IntentFilter(AndroidOnionProxyManager.class.getCanonicalName()),
                    null,
                    new Handler(thread.getLooper()));
            receiverRegistered = true;
        }
    }

    private void unregisterReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(onionProxyLogReceiver);
            receiverRegistered = false;
        }
    }

    private class OnionProxyLogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra("MessageType", -1)) {
                // Прогресс загрузки Tor
                case 1:
                    handleBootstrapProgress(intent);
                    break;
            }
        }

        private void handleBootstrapProgress(Intent intent) {
            lastBootstrapPercent = intent.getIntExtra("BootstrapProgress", 0);
            lastBootstrapInfo = intent.getStringExtra("BootstrapInfo");
            notifyOnBootstrapProgress(lastBootstrapPercent, lastBootstrapInfo);
        }
    }

// </editor-fold>

// <editor-fold desc="Messaging">

    private final Messenger messangerIn = new Messenger(new IncomingHandler());

    public class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MESSENGER_OUT:
                    messengerOut = msg.getData().getParcelable(EXTRA_MESSENGER_OUT);

                    if (isBeingFetched) {
                        notifyOnBootstrapProgress(lastBootstrapPercent, lastBootstrapInfo);
                    }
                    else {
                        fetch();
                    }

                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private void finishWithSuccess(@NonNull Config config) {
        if (!configFetched && !configFetchFailed) {
            if (messengerOut != null) {
                Message message = Message.obtain();
                message.what = MSG_RESULT_SUCCESS;
                message.getData().putParcelable(CONFIG_DATA_KEY, config);
                message.getData().putLong(CONFIG_NTP_TIMESTAMP_KEY, ntpTimestamp);
                try {
                    messengerOut.send(message);
                } catch (RemoteException e) {
                    DeviceInfoUtils.logException(e);
                    catalog.setConfig(config, ntpTimestamp);
                    catalog.save();
                }
            } else {
                catalog.setConfig(config, ntpTimestamp);
                catalog.save();
            }
            configFetched = true;
        }

        unregisterReceiver();
        isBeingFetched = false;
    }

    private void finishWithFailure() {
        DeviceInfoUtils.log(LOG_TAG, "Finishing config fetching with failure...");
        if (!configFetched && !configFetchFailed) {
            if (messengerOut != null) {
                Message message = Message.obtain();
                message.what = MSG_RESULT_FAILURE;
                try {
                    messengerOut.send(message);
                } catch (RemoteException e) {
                    DeviceInfoUtils.logException(e);
                }
            }
            configFetchFailed = true;
        }

        unregisterReceiver();
        isBeingFetched = false;
    }

    private  void notifyOnBootstrapProgress(int progress, @Nullable String info) {
        DeviceInfoUtils.log(LOG_TAG, String.format("Tor bootstrap progress: %d%% | %s", progress, info));

        if (messengerOut != null) {
            Message message = Message.obtain();
            message.what = MSG_BOOTSTRAP_STATUS;
            message.arg1 = progress;

            try {
                messengerOut.send(message);
            } catch (RemoteException e) {
                DeviceInfoUtils.logException(e);
            }
        }
    }

// </editor-fold>

// <editor-fold desc="Config fetching">

    public static class UpToDateBringer implements Runnable {
        private static final long UPD_FREQUENCY = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);

        private final Context context;
        private final Handler handler;

        public UpToDateBringer(Context context, Handler handler, HostCatalog catalog) {
            this.context = context;
            this.handler = handler;
        }

        public void startUpdating() {
            stopUpdating();
            if (handler != null) {
                handler.post(this);
            }
        }

        public void stopUpdating() {
            if (handler != null) {
                handler.removeCallbacks(this);
            }
        }

        @Override
        public void run() {
            Intent configService = new Intent(context, ConfigService.class);
            configService.putExtra(EXTRA_MESSENGER_OUT, new Messenger(handler));
            context.startService(configService);
            handler.postDelayed(this, UPD_FREQUENCY);
        }
    }

    private static class HostCatalogResponse {
        private Config config;

        public Config getConfig() {
            return config;
        }
    }

    private abstract class ConfigDailyHostFetcher extends AsyncTask<Void, Void, String> {

        private final String SNTP_HOST = "pool.ntp.org";
        private final int SNTP_TIMEOUT = (int) TimeUnit.MILLISECONDS.convert(5, TimeUnit.SECONDS);

        @Override
        protected String doInBackground(Void... params) {
            try {
                ntpTimestamp = fetchNtpTimestamp();
                return constructDailyHostUrl(ntpTimestamp);
            } catch (Exception e) {
                DeviceInfoUtils.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(@Nullable String result) {
            if (TextUtils.isEmpty(result)) {
                onFail();
            }
            else {
                onSuccess(result);
            }
        }

        protected abstract void onSuccess(String ntpEndpoint);
        protected abstract void onFail();

        @WorkerThread
        private long fetchNtpTimestamp() {
            SntpClient sntpClient = new SntpClient();
            return (!sntpClient.requestTime(SNTP_HOST, SNTP_TIMEOUT))
                    ? 0
                    : sntpClient.getNtpTime();
        }

        @WorkerThread
        private String constructDailyHostUrl(long ntpTimestamp) {
            String configsUrl;

            if (ntpTimestamp != 0) {
                Date ntpDate = new Date(ntpTimestamp);
                String timeBasedHash = HostCatalogHelper.timeBasedHashFreq(ntpDate);
                String platformBasedHash = HostCatalogHelper.platformBasedHash();
                String timeBasedHashNonFreq = HostCatalogHelper.timeBasedHashNonFreq(ntpDate);

                String configsPath = String.format("%s%s",
                        MeldalorApplication.getContext().getString(R.string.config_path),
                        MeldalorApplication.getContext().getString(
                                MeldalorApplication.getApiManager().isTestApiRequired()
                                        ? R.string.config_file_test
                                        : R.string.config_file
                        )
                );

                configsUrl = String.format("http://%s%s.%s.%s.xyz%s",
                        RandomStringUtils.randomAlphanumeric(8).toLowerCase(),
                        timeBasedHash,
                        platformBasedHash,
                        timeBasedHashNonFreq,
                        configsPath
                );
            } else {
                configsUrl = null;
            }
            return configsUrl;
        }
    }

    private void fetchViaDailyAddress() {
        final class DailyHostFetcher extends ConfigDailyHostFetcher {
            @Override
            protected void onSuccess(String ntpEndpoint) {
                DeviceInfoUtils.log(LOG_TAG, "NTP-based host: " + ntpEndpoint);
                new DirectConfigFetcher(ntpEndpoint) {
                    @Override
                    public void onSuccess(@NonNull Config config) {
                        finishWithSuccess(config);
                    }

                    @Override
                    public void onFail() {
                        DailyHostFetcher.this.onFail();
                    }
                }.execute();
            }

            @Override
            protected void onFail() {
                DeviceInfoUtils.log(LOG_TAG, "Failed to fetch config using NTP scheme");
                fetchViaStoredAddress(0);
            }
        }
        new DailyHostFetcher().execute();
    }

    public abstract class AbstractConfigFetcher extends AsyncTask<Void, Void, Config> {

        @Override
        protected void onPostExecute(@Nullable Config result) {
            if (result == null) {
                onFail();
            }
            else {
                onSuccess(result);
            }
        }

        public abstract void onSuccess(@NonNull Config config);
        public abstract void onFail();
    }

    public abstract class DirectConfigFetcher extends AbstractConfigFetcher {

        private final OkHttpClient client;
        private final String endpoint;

        public DirectConfigFetcher(String endpoint) {
            client = new OkHttpClient();
            client.setProxySelector(ProxySelector.getDefault());
            client.setConnectTimeout(5, TimeUnit.SECONDS);
            client.setReadTimeout(5, TimeUnit.SECONDS);

            this.endpoint = endpoint;
        }

        @Override
        protected Config doInBackground(Void... params) {
            Config result = null;
            try {
                String json = EncryptionUtils.decryptConfig(getEndpointContent());
                HostCatalogResponse response = gson.fromJson(json, HostCatalogResponse.class);
                result = response.getConfig();
                DeviceInfoUtils.log(LOG_TAG, endpoint + (result == null
                        ? ": failed to retrieve config" : ": config retrieved!"));
            } catch (Exception e) {
                DeviceInfoUtils.logException(e);
            }
            return result;
        }

        @WorkerThread
        private String getEndpointContent() throws IOException {
            Request request = new Request.Builder()
                    .get()
                    .url(new URL(endpoint))
                    .addHeader("User-Agent", DeviceInfoUtils.getDefaultUserAgent())
                    .build();

            Response response = client.newCall(request).execute();
            return response.body().string();
        }
    }

    private void fetchViaStoredAddress(final int index) {
        final List<String> catalogUrls = catalog.getConfigUrls();

        if (catalogUrls != null
                && !catalogUrls.isEmpty()
                && index < catalogUrls.size()) {

            final String configUrl = catalogUrls.get(index);
            new DirectConfigFetcher(configUrl) {
                @Override
                public void onSuccess(@NonNull Config config) {
                    finishWithSuccess(config);
                }

                @Override
                public void onFail() {
                    catalog.deprioritizeConfigUrl(configUrl);
                    configStoredCounter ++;
                    fetchViaStoredAddress(index + 1);
                }
            }.execute();
        }
        else {
            catalog.clearConfigUrls();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                fetchViaTorFailed = true;
            }

            if (DeviceInfoUtils.appTsupisVersion() || fetchViaTorFailed) {
                fetchViaHardcodedAddress(0);
            } else {
                fetchViaTor();
            }
        }
    }

    public abstract class TorConfigFetcher extends AbstractConfigFetcher {

        private static final String STORAGE_PATH = "torfiles";
        private static final String ONION_ADDRESS = "useatbriygp4g3ye.onion";
        private static final int ONION_PORT = 80;

        @Override
        protected Config doInBackground(Void... params) {
            Config result = null;
            try {
                DeviceInfoUtils.log(LOG_TAG, "TOR: retrieving config.....");

                String response = fetchRawResponse();

                if(response != null) {
                    HttpResponseParser httpResponseParser = new HttpResponseParser(response);

                    String statusLine = "";
                    int statusCode = -1;
                    String messageBody = null;
                    try {
                        statusLine = httpResponseParser.getStatusLine();
                        statusCode = httpResponseParser.getStatusCode();
                        messageBody = EncryptionUtils.decryptConfig(httpResponseParser.getMessageBody());
                    } catch (Exception e) {
                        DeviceInfoUtils.log(LOG_TAG, "TOR: failed to retrieve config: parse error; response == " + response);
                        return null;
                    }

                    if (statusCode < 200 || statusCode >= 300 || TextUtils.isEmpty(messageBody)) {
                        DeviceInfoUtils.log(LOG_TAG, "TOR: failed to retrieve config: "
                                + statusLine + "; (body == null) == "
                                + (messageBody == null));
                    } else {
                        result = gson.fromJson(messageBody, HostCatalogResponse.class).getConfig();
                        DeviceInfoUtils.log(LOG_TAG, "TOR: config retrieved!");
                    }
                }
            } catch (Exception e) {
                DeviceInfoUtils.logException(e);
            }
            return result;
        }

        @Nullable
        @WorkerThread
        private String fetchRawResponse() throws IOException, InterruptedException {
            OnionProxyManager onionProxyManager = new AndroidOnionProxyManager(ConfigService.this, STORAGE_PATH);

            if (!onionProxyManager.startWithRepeat(240, 7)) {
                DeviceInfoUtils.logException(new NonfatalException("Tor cannot be started"));
                return null;
            }

            Socket socket = Utilities.socks4aSocketConnection(
                    ONION_ADDRESS,
                    ONION_PORT,
                    InetAddress.getLocalHost().getHostAddress(),
                    onionProxyManager.getIPv4LocalHostSocksPort());

            socket.setSoTimeout( (int) TimeUnit.MILLISECONDS.convert(catalog.getTorTimeout(), TimeUnit.SECONDS));

            PrintWriter out = new PrintWriter(socket.getOutputStream());
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            String configsPath = String.format("%s%s",
                    MeldalorApplication.getContext().getString(R.string.config_path),
                    MeldalorApplication.getContext().getString(
                            MeldalorApplication.getApiManager().isTestApiRequired()
                                    ? R.string.config_file_test
                                    : R.string.config_file
                    )
            );
            out.println("GET " + configsPath + " HTTP/1.0");
            out.println();
            out.flush();

            StringBuilder responseBuilder = new StringBuilder();
            String line = in.readLine();
            while (line != null) {
                responseBuilder.append(line).append('\n');
                line = in.readLine();
            }

            return responseBuilder.toString();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void fetchViaTor() {
        new TorConfigFetcher() {

            @Override
            public void onSuccess(@NonNull  Config config) {
                finishWithSuccess(config);
                FlurryAgent.logEvent("Tor Status", new HashMap<String, String>() {{
                    put("Status", "Success");
                }});
            }

            @Override
            public void onFail() {
                fetchViaTorFailed = true;
                FlurryAgent.logEvent("Tor Status", new HashMap<String, String>() {{
                    put("Status", "Fail");
                }});
                if (DeviceInfoUtils.appTsupisVersion()) {
                    finishWithFailure();
                } else {
                    fetchViaHardcodedAddress(0);
                }
            }
        }.execute();
    }

    private void fetchViaHardcodedAddress(final int index) {
        final List<String> configUrls = catalog.spawnConfigUrls();

        if(configUrls != null && !configUrls.isEmpty() && index < configUrls.size()) {
            final String configUrl = configUrls.get(index);
            new DirectConfigFetcher(configUrl) {
                @Override
                public void onSuccess(@NonNull Config config) {
                    finishWithSuccess(config);
                }

                @Override
                public void onFail() {
                    configHardcodedCounter ++;
                    fetchViaHardcodedAddress(index + 1);
                }
            }.execute();
        }
        else {
            if(!fetchViaTorFailed && DeviceInfoUtils.appTsupisVersion()) {
                fetchViaTor();
            }
            else {
                finishWithFailure();
            }
        }
    }

// </editor-fold>

}
