/*
 * Gson deserializes this from a catalog of network endpoints: an optional proxy list, config URLs,
 * named server lists and two timeouts. Nested getters translate raw JSON values. ProxyList maps
 * its scheme string to a java.net.Proxy.Type, and ServerList supplies defaults for a missing
 * scheme or port.
 */
package com.elsaren.model.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.net.Proxy;
import java.util.List;
import java.util.Map;

public class HostCatalogResponse implements Serializable {

    public static class ProxyList implements Serializable {

        private String scheme;
        private int port;
        private List<String> hosts;

        /**
         * "direct" gives DIRECT and "socks" gives SOCKS; every other scheme string, including
         * "http" or a typo, falls to HTTP. Matching is case-sensitive, so "SOCKS" also yields
         * HTTP.
         */
        public Proxy.Type getType() {
            Proxy.Type result;
            switch (scheme) {
                case "direct":
                    result = Proxy.Type.DIRECT;
                    break;

                case "socks":
                    result = Proxy.Type.SOCKS;
                    break;

                default:
                    result = Proxy.Type.HTTP;
            }
            return result;
        }

        public int getPort() {
            return port;
        }

        public List<String> getHosts() {
            return hosts;
        }
    }


    public static class Host implements Serializable {

        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class ServerList implements Serializable {

        private String scheme;
        private int port;
        @SerializedName("via_proxy")
        private boolean viaProxy;
        private List<Host> hosts;

        public String getScheme() {
            // A null or empty scheme falls back to "https".
            return TextUtils.isEmpty(scheme) ? "https" : scheme;
        }

        /**
         * Port 0, which is also what an omitted JSON value leaves, falls back to 8443.
         */
        public int getPort() {
            return port == 0 ? 8443 : port;
        }

        public List<Host> getHosts() {
            return hosts;
        }

        public boolean isViaProxy() {
            return viaProxy;
        }
    }

    @SerializedName("proxies")
    private ProxyList proxyList;
    @SerializedName("config_url")
    private List<String> configUrls;
    @SerializedName("servers")
    private Map<String, ServerList> servers;
    @SerializedName("request_timeout")
    private int requestTimeout;
    @SerializedName("tor_timeout")
    private int torTimeout;

    public int getRequestTimeout() {
        return this.requestTimeout;
    }

    public int getTorTimeout() {
        return this.torTimeout;
    }

    public List<String> getConfigUrls() {
        return configUrls;
    }

    public ProxyList getProxyList() {
        return proxyList;
    }

    public Map<String, ServerList> getServers() {
        return servers;
    }

}
