/*
 * Wraps a Config and turns each entry of its servers map into a UrlQueue, a rotating list of
 * candidate URLs for one method key. A wrapper comes from retrieveConfigFromEncryptedSource or
 * from the constructor, and init must run before getUrlQueue, getUrl or getNextUrl, which throw
 * IllegalStateException otherwise. getUrl returns the current head of a queue. getNextUrl rotates
 * the queue and counts attempts per key in indices until every URL has been tried, and
 * resetUrlIndex starts that count over.
 */
package com.meldalor.sdk.config;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meldalor.sdk.FallbackEndpointsModule;
import com.meldalor.sdk.FonLogger;
import com.meldalor.sdk.util.EncryptionUtils;
import com.meldalor.sdk.util.JsonSerializer;
import com.meldalor.sdk.util.NtpWrapper;
import com.meldalor.sdk.util.TemplateUtils;

import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ConfigWrapper {
    private final Config config;

    /**
     * One queue per server key; created by init, and null before it.
     */
    private Map<String, UrlQueue> urlQueues;
    /**
     * Number of getNextUrl calls per method since the last resetUrlIndex; a missing key means no
     * calls yet.
     */
    private Map<String, Integer> indices;

    private boolean initialized;

    @NonNull
    private FonLogger logger;

    public static ConfigWrapper retrieveConfigFromEncryptedSource(@NonNull String rawConfig,
                                                                  @NonNull byte[] confKey)
            throws InvalidKeyException, BadPaddingException, NoSuchAlgorithmException,
            IllegalBlockSizeException, NoSuchPaddingException {
        String config;

        config = EncryptionUtils.decryptConfig(rawConfig, confKey);
        // Decrypted text is parsed straight into a ConfigWrapper. The result is not initialized,
        // so callers must still call init before asking for URLs.
        ConfigWrapper configWrapper = JsonSerializer.deserialize(ConfigWrapper.class, config, null);
        if (configWrapper != null) {
            return configWrapper;
        } else {
            throw new IllegalStateException("Config is empty");
        }
    }

    public ConfigWrapper(Config config) {
        this.config = config;
    }

    public void init(@NonNull FonLogger logger,
            @NonNull NtpWrapper ntpWrapper,
            @Nullable FallbackEndpointsModule fallbackEndpoints) {
        this.logger = logger;
        this.urlQueues = new HashMap<>();
        this.indices = new HashMap<>();
        try {
            // A single timestamp is read once and shared by all queues, so every formatted URL is
            // built from the same time value.
            long ntp = ntpWrapper.get();
            for (Map.Entry<String, Config.ServerList> serverEntry : config.getServers().entrySet()) {
                logger.log("<" + serverEntry.getKey() + ">");
                urlQueues.put(serverEntry.getKey(),
                        new UrlQueue(serverEntry.getKey(), config, ntp, fallbackEndpoints));
                logger.log("</" + serverEntry.getKey() + ">");
            }
        } catch (NoSuchAlgorithmException e) {
            logger.logException(e);
            // A NoSuchAlgorithmException from the NTP read or from building a queue becomes
            // unchecked, and initialized stays false.
            throw new RuntimeException(e);
        }
        initialized = true;
    }

    public Config getConfig() {
        return config;
    }

    public UrlQueue getUrlQueue(String method) {
        if (!initialized) {
            throw new IllegalStateException("Must be initialized with init() call prior to " +
                    "requesting any data");
        }
        return urlQueues.get(method);
    }

    public String getUrl(String method) {
        if (!initialized) {
            throw new IllegalStateException("Must be initialized with init() call prior to " +
                    "requesting any data");
        }
        // Returns the head of the queue without rotating it, or null for a method with no queue.
        return getUrlQueue(method) == null ? null : getUrlQueue(method).getUrl();
    }

    public String getNextUrl(String method) {
        String result = null;
        if (getUrlQueue(method) != null && getUrlQueue(method).urls != null) {
            // The first call for a method stores 1, and each later call adds 1.
            indices.put(method, indices.get(method) == null ? 1 : indices.get(method) + 1);
            // Once the count reaches the queue size, every URL has been tried and null is
            // returned. For example, with 3 URLs, calls 1 and 2 rotate the queue and return the
            // second and third URL, and call 3 returns null.
            result = indices.get(method) >= getUrlQueue(method).urls.size() ? null :
                    getUrlQueue(method).getNextUrl();
        }
        return result;
    }

    public void resetUrlIndex(String method) {
        indices.remove(method);
    }

    /**
     *
     * Implements a queue of urls, maintaining the next url to take and putting the current element
     * to the end of the queue if necessary
     *
     */
    public class UrlQueue implements Serializable {
        private LinkedList<String> urls;

        /**
         * Inner class: addUrl logs through the enclosing wrapper's logger, so queues are built
         * only after init has set it.
         */
        public UrlQueue(String method, Config config, long ntpTimestamp,
                @Nullable FallbackEndpointsModule fallbackEndpoints)
                throws NoSuchAlgorithmException {
            this.urls = new LinkedList<>();
            Config.ServerList serverList = config != null && config.getServers() != null ?
                    config.getServers().get(method) :
                    null;
            if (serverList != null) {
                for (Config.Host host : serverList.getHosts()) {
                    // For each host, the formatted URL goes first when it exists and the timestamp
                    // is non-zero, followed by the plain URL. Fallback endpoints are added after
                    // all configured hosts.
                    if (!TextUtils.isEmpty(host.getFormattedUrl()) && ntpTimestamp != 0) {
                        addUrl(composeUrl(serverList.getScheme(),
                                TemplateUtils.composeFormattedUrl(host.getFormattedUrl(),
                                        ntpTimestamp), serverList.getPort()));
                    }
                    addUrl(composeUrl(serverList.getScheme(), host.getUrl(), serverList.getPort()));
                }
            }
            if(fallbackEndpoints != null){
                Map<String, List<String>> endpoints = fallbackEndpoints.fallbackEndpoints();
                if(endpoints.get(method) != null){
                    for(String endpoint : endpoints.get(method)){
                        addUrl(endpoint);
                    }
                }
            }
        }

        public String getUrl() {
            return urls == null ? null : urls.peek();
        }

        public String getNextUrl() {
            if (urls != null && urls.size() > 1) {
                // Moves the head to the tail. With one URL, or none, the order stays the same.
                urls.addLast(urls.remove(0));
            }
            return getUrl();
        }

        private void addUrl(String url) {
            // Duplicates are skipped, so each URL keeps the position where it was first added.
            if (!urls.contains(url)) {
                logger.log(url);
                urls.add(url);
            }
        }

        private String composeUrl(String scheme, String host, int port) {
            String result;
            try {
                Uri uri = Uri.parse(scheme + "://" + host);
                String recomposedHost = uri.getHost();
                String path = uri.getPath();
                if (TextUtils.isEmpty(path)) {
                    path = "";
                }
                result = scheme + "://" + recomposedHost + (port == 0 ? "" : ":" + port) + path;
            } catch (Exception ignored) {
                // If parsing throws, the raw host text is used as given, with the port appended
                // and no path handling.
                result = scheme + "://" + host + (port == 0 ? "" : ":" + port);
            }
            return result;
        }
    }

}
