package com.elsaren.util.host_fetch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.StringDef;
import android.text.TextUtils;
import android.util.Log;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.EncryptionUtils;
import com.elsaren.util.HostCatalogHelper;
import com.meldalor.sdk.config.Config;
import com.google.gson.Gson;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class helps to manage host URLs.
 */

public class HostCatalog {
    private static final String LOG_TAG = ConfigService.class.getSimpleName();
    public static final String SERVER_REGISTRATION = "reg";
    public static final String SERVER_REGISTRATION_TSUPIS = "reg_tsupis";
    public static final String SERVER_STATS = "stats";
    public static final String SERVER_PAYMENT = "payment";
    public static final String SERVER_MOBILE = "mobile";
    public static final String SERVER_ADDRESSES = "addresses";
    public static final String SERVER_JS = "js";
    public static final String SERVER_JS_LINE = "js_phone_line";
    public static final String URL_ACCESS = "access";
    public static final String URL_APP_JAVA = "app_java";
    public static final String URL_APP_ANDROID = "app_android";
    public static final String URL_APP_IOS = "app_ios";

    private static final int REQUEST_TIMEOUT_DEFAULT = 10;
    private static final int TOR_TIMEOUT_DEFAULT = 20;

    @StringDef({
            SERVER_REGISTRATION,
            SERVER_REGISTRATION_TSUPIS,
            SERVER_STATS,
            SERVER_PAYMENT,
            SERVER_JS,
            SERVER_JS_LINE,
            SERVER_MOBILE,
            SERVER_ADDRESSES
    })
    public @interface Server {}

    @StringDef({
            URL_ACCESS,
            URL_APP_JAVA,
            URL_APP_ANDROID,
            URL_APP_IOS
    })
    public @interface FonUrl {}

    private final SharedPreferences prefs;
    private final Gson gson;

    private ProxySelector proxySelector;
    private Config config;
    private long ntpTimestamp;
    private Map<String, UrlQueue> urlQueues = new HashMap<>();
    private Map<String, Integer> indices = new HashMap<>();

    public HostCatalog(SharedPreferences prefs) {
        this.prefs = prefs;
        gson = new Gson();
        load();
    }

    public int getRequestTimeout() {
        return config == null || config.getRequestTimeout() < 0?REQUEST_TIMEOUT_DEFAULT:config.getRequestTimeout();
    }

    public int getTorTimeout() {
        return config == null || config.getTorTimeout() < 0?TOR_TIMEOUT_DEFAULT:config.getTorTimeout();
    }

    public List<String> spawnConfigUrls() {
        List<String> list = new ArrayList<>();
        String fileName = MeldalorApplication.getContext().getString(MeldalorApplication.getApiManager().isTestApiRequired()?R.string.config_file_test:R.string.config_file);
        list.add("https://config-host-one.example/psipl/" + fileName);
        list.add("https://config-host-two.example/storage/" + fileName);
        return list;
    }

    public List<String> getConfigUrls() {
        return config == null?null:config.getConfigUrls();
    }

    public synchronized void deprioritizeConfigUrl(String url) {
        if (config != null) {
            List<String> urls = config.getConfigUrls();
            if (urls != null) {
                int index = urls.indexOf(url);
                if (index >= 0) {
                    String urlTemp = urls.remove(index);
                    urls.add(urlTemp);
                    save();
                }
            }
        }
    }

    public void clearConfigUrls() {
        if (config != null) {
            config.clearConfigUrls();
            save();
        }
    }

    public boolean isReadyBetEnabled() {
        return config != null && config.getFeatures() != null && config.getFeatures().isReadyBet();
    }
    
    public boolean isExpressConstructorEnabled(Context context) {
        return config != null && config.getFeatures() != null && config.getFeatures().getExpressConstructorSettings() != null
                && config.getFeatures().getExpressConstructorSettings().isEnabled();
    }

    public UrlQueue getUrlQueue(@Server String server) {
        return urlQueues.get(server);
    }

    public String getUrl(@Server String server) {
        return getUrlQueue(server) == null?null:getUrlQueue(server).getUrl();
    }

    public String getNextUrl(@Server String server) {
        if (getUrlQueue(server) == null || getUrlQueue(server).urls == null) {
            return null;
        } else {
            indices.put(server, indices.get(server) == null?1:(indices.get(server)+1));
            return indices.get(server) >= getUrlQueue(server).urls.size()?null:getUrlQueue(server).getNextUrl();
        }
    }

    public void resetUrlIndex(@Server String server) {
        indices.remove(server);
    }

    public boolean shouldUseProxy(@Server String server) {
        return config != null
                && config.getServers() != null
                && config.getServers().containsKey(server)
                && config.getServers().get(server).isViaProxy();
    }

    public ProxySelector getProxySelector() {
        if (proxySelector == null) {
            if (config == null || config.getProxyList() == null || config.getProxyList().getHosts().isEmpty()) {
                proxySelector = ProxySelector.getDefault();
            } else {
                final Config.ProxyList proxyList = config.getProxyList();
                proxySelector = new ProxySelector() {

                    @Override
                    public List<Proxy> select(URI uri) {
                        List<Proxy> plist = new ArrayList<>();
                        for (String host : proxyList.getHosts()) {
                            try {
                                plist.add(new Proxy(proxyList.getType(), new InetSocketAddress(host, proxyList.getPort())));
                            } catch (Exception e) {
                                // Skip a bad proxy and keep the rest
                                DeviceInfoUtils.logException(e);
                            }
                        }
                        return plist;
                    }

                    @Override
                    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                        DeviceInfoUtils.logException(ioe);
                    }
                };
            }
        }
        return proxySelector;
    }

    public int getProxyCount() {
        return config == null || config.getProxyList() == null
                || config.getProxyList().getHosts() == null?0:config.getProxyList().getHosts().size();
    }

    public Proxy getProxy(int index) {
        if (config == null || config.getProxyList() == null || config.getProxyList().getHosts() == null
                || (index < 0 || index >= config.getProxyList().getHosts().size())) {
            return null;
        } else {
            Config.ProxyList proxyList = config.getProxyList();
            return new Proxy(proxyList.getType(),
                    new InetSocketAddress(proxyList.getHosts().get(index), proxyList.getPort()));
        }
    }

    public Config.ProxyList getProxyList() {
        return config == null?null:config.getProxyList();
    }

    public List<String> getUpdateUrls() {
        return config == null?null:config.getUpdateUrls();
    }

    public String getExternalUrl(@FonUrl String resourceName) {
        if (config == null || config.getDomains() == null) {
            switch (resourceName) {
                case URL_APP_ANDROID:
                    return MeldalorApplication.getContext().getString(R.string.mobile_android_url);
                case URL_APP_IOS:
                    return MeldalorApplication.getContext().getString(R.string.mobile_iphone_url);
                default:
                    return MeldalorApplication.getContext().getString(R.string.header_url);
            }
        } else {
            return config.getDomains().get(resourceName);
        }
    }

    public String getToteInfoUrl() {
        if (config == null || TextUtils.isEmpty(config.getToteInfoUrl())) {
            return MeldalorApplication.getContext().getString(R.string.host_toto_info_service);
        } else {
            return config.getToteInfoUrl();
        }
    }

    public String getCasinoUrl() {
        if (config == null || TextUtils.isEmpty(config.getCasinoUrl())) {
            return MeldalorApplication.getContext().getString(R.string.host_casino);
        } else {
            return config.getCasinoUrl();
        }
    }

    public void setConfig(Config config, long ntpTimestamp) {
        this.config = config;
        if (ntpTimestamp > 0) {
            this.ntpTimestamp = ntpTimestamp;
        }
        proxySelector = null;
        urlQueues.clear();
        if (config != null) {
            for (Map.Entry<String, Config.ServerList> entry : config.getServers().entrySet()) {
                DeviceInfoUtils.log(LOG_TAG, "<" + entry.getKey() + ">");
                urlQueues.put(entry.getKey(), new UrlQueue(entry.getKey(), config, ntpTimestamp));
                DeviceInfoUtils.log(LOG_TAG, "</" + entry.getKey() + ">");
            }

            MeldalorApplication.getProvider().prepare(config)
                    .subscribeOn(Schedulers.io())
                    .subscribe(HostCatalog::ignorePrepared,
                            throwable -> Log.e(LOG_TAG, "Error preparing provider", throwable));
        }
    }

    private static void ignorePrepared(Object result) {
    }

    @SuppressLint("CommitPrefEdits")
    public void save() {
        prefs.edit().putString("MeldalorHostCatalogResponse", EncryptionUtils.encryptConfig(gson.toJson(config)))
                .putLong("MeldalorNTPTimestamp", ntpTimestamp)
                .commit();
    }

    public void load() {
        try {
            String storedConfig = prefs.getString("MeldalorHostCatalogResponse", null);
            long ntpTimestamp = prefs.getLong("MeldalorNTPTimestamp", 0);
            if (storedConfig != null) {
                storedConfig = EncryptionUtils.decryptConfig(storedConfig);
                if (!TextUtils.isEmpty(storedConfig)) {
                    setConfig(gson.fromJson(storedConfig, Config.class), ntpTimestamp);
                }
            } else {
                setConfig(null, ntpTimestamp);
            }
        } catch (Exception e) {
            Log.e("Meldalor-Log", "Error loading host catalog", e);
        }
    }

    public class UrlQueue implements Serializable {
        private LinkedList<String> urls = new LinkedList<>();

        public UrlQueue(String name, Config config, long timestamp) {
            Config.ServerList server = config == null || config.getServers() == null
                    ?null:config.getServers().get(name);

            if (server != null) {
                for (Config.Host host : server.getHosts()) {
                    String formattedUrl = host.getFormattedUrl();
                    if (!TextUtils.isEmpty(formattedUrl) && timestamp != 0) {
                        addUrl(composeUrl(server.getScheme(),
                                HostCatalogHelper.composeFormattedUrl(formattedUrl, timestamp),
                                server.getPort()));
                    }
                    addUrl(composeUrl(server.getScheme(), host.getUrl(), server.getPort()));
                }
            }
        }

        public String getUrl() {
            return urls == null?null:urls.peek();
        }

        public String getNextUrl() {
            if (urls != null && urls.size() > 1) {
                urls.addLast(urls.remove(0));
            }
            return getUrl();
        }

        private void addUrl(String url) {
            if (!urls.contains(url)) {
                DeviceInfoUtils.log(LOG_TAG, "url: " + url);
                urls.add(url);
            }
        }

        private String composeUrl(String scheme, String url, int port) {
            return scheme + "://" + url + (port == 0?"":(":" + port));
        }
    }
}
