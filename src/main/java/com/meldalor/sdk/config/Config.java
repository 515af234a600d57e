/*
 * Holds the remote SDK configuration as a data tree that Gson fills from the JSON keys given by
 * the SerializedName annotations, and that can also be passed between Android components as a
 * Parcel. Each type writes its fields to a Parcel in one fixed order and reads them back in the
 * same order in its Parcel constructor, which its CREATOR calls. The writer and the reader must be
 * edited together, or later fields are read into the wrong slots. ConfigWrapper turns the servers
 * map into per-method URL queues, and ProxyList maps its scheme text to a java.net.Proxy type.
 */
package com.meldalor.sdk.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Config implements Serializable, Parcelable {
    @SerializedName("request_timeout")
    private int requestTimeout;
    @SerializedName("tor_timeout")
    private int torTimeout;

    /**
     * Under JSON key config_url. After clearConfigUrls this is null; writeStringList writes a null
     * list as a marker, so createStringArrayList reads it back as null rather than empty.
     */
    @SerializedName("config_url")
    private List<String> configUrls;

    @SerializedName("updateNow")
    private List<String> updateUrls;

    @SerializedName("proxies")
    private ProxyList proxyList;

    /**
     * Keyed by method name; ConfigWrapper.init builds one UrlQueue per key, and UrlQueue looks its
     * ServerList up with that same key.
     */
    @SerializedName("servers")
    private Map<String, ServerList> servers;

    @SerializedName("features")
    private Features features;

    @SerializedName("access_domains")
    private Map<String, String> domains;

    @SerializedName("tote_info")
    private String toteInfoUrl;

    @SerializedName("casino_url")
    private String casinoUrl;

    public Config() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A null ProxyList, Features or
     * String written by writeParcelable or writeString comes back as null here.
     */
    protected Config(Parcel in) {
        requestTimeout = in.readInt();
        torTimeout = in.readInt();
        configUrls = in.createStringArrayList();
        updateUrls = in.createStringArrayList();
        proxyList = in.readParcelable(ProxyList.class.getClassLoader());

        // Each map is stored as an entry count followed by that many key/value pairs, so the count
        // is read first and also sizes the HashMap.
        int length = in.readInt();
        servers = new HashMap<>(length);
        for (int i = 0; i < length; i++) {
            String key = in.readString();
            ServerList value = in.readParcelable(ServerList.class.getClassLoader());
            servers.put(key, value);
        }

        features = in.readParcelable(Features.class.getClassLoader());

        length = in.readInt();
        domains = new HashMap<>(length);
        for (int i = 0; i < length; i++) {
            String key = in.readString();
            String value = in.readString();
            domains.put(key, value);
        }
        toteInfoUrl = in.readString();
        casinoUrl = in.readString();
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public int getTorTimeout() {
        return torTimeout;
    }

    public List<String> getConfigUrls() {
        return configUrls;
    }

    public List<String> getUpdateUrls() {
        return updateUrls;
    }

    public ProxyList getProxyList() {
        return proxyList;
    }

    public Map<String, ServerList> getServers() {
        return servers;
    }

    public Features getFeatures() {
        return features;
    }

    public Map<String, String> getDomains() {
        return domains;
    }

    public String getToteInfoUrl() {
        return toteInfoUrl;
    }

    public String getCasinoUrl() {
        return casinoUrl;
    }

    /**
     * Only the field is set to null; a Config already written to a Parcel keeps its old list.
     */
    public void clearConfigUrls() {
        configUrls = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestTimeout);
        dest.writeInt(torTimeout);
        dest.writeStringList(configUrls);
        dest.writeStringList(updateUrls);
        dest.writeParcelable(proxyList, flags);
        dest.writeInt(servers.size());
        for (Map.Entry<String, ServerList> entry : servers.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
        dest.writeParcelable(features, flags);
        dest.writeInt(domains.size());
        for (Map.Entry<String, String> entry : domains.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeString(toteInfoUrl);
        dest.writeString(casinoUrl);
    }

    /**
     * Android finds this field by reflection to rebuild Config objects from a Parcel.
     */
    public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel source) {
            return new Config(source);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };

    /**
     * Scheme, port and host list for one method key, plus the via_proxy flag read from JSON.
     */
    public static class ServerList implements Serializable, Parcelable {
        private String scheme;
        private int port;
        private List<Host> hosts;

        @SerializedName("via_proxy")
        private boolean viaProxy;

        public ServerList() {
        }

        protected ServerList(Parcel in) {
            scheme = in.readString();
            port = in.readInt();
            // Pairs with writeTypedList below; each element is rebuilt through Host.CREATOR
            // without writing class names.
            hosts = in.createTypedArrayList(Host.CREATOR);
            // Booleans travel as one byte: 1 for true, 0 for false, and any non-zero byte reads as
            // true.
            viaProxy = in.readByte() != 0;
        }

        public String getScheme() {
            // Null or empty schemes fall back to https. For example, a server entry with no scheme
            // key gives "https", while "http" is returned unchanged.
            return TextUtils.isEmpty(scheme) ? "https" : scheme;
        }

        public int getPort() {
            return port;
        }

        public List<Host> getHosts() {
            return hosts;
        }

        public boolean isViaProxy() {
            return viaProxy;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(scheme);
            dest.writeInt(port);
            dest.writeTypedList(hosts);
            dest.writeByte(viaProxy ? (byte) 1 : (byte) 0);
        }

        public static final Parcelable.Creator<ServerList> CREATOR = new Parcelable.Creator<ServerList>() {
            @Override
            public ServerList createFromParcel(Parcel source) {
                return new ServerList(source);
            }

            @Override
            public ServerList[] newArray(int size) {
                return new ServerList[size];
            }
        };
    }

    /**
     * One server address. UrlQueue adds the URL built from formattedUrl and an NTP timestamp
     * before the plain url, and only when formattedUrl is non-empty.
     */
    public static class Host implements Serializable, Parcelable {
        private String url;

        private String formattedUrl;

        public Host() {
        }

        protected Host(Parcel in) {
            url = in.readString();
            formattedUrl = in.readString();
        }

        public String getUrl() {
            return url;
        }

        public String getFormattedUrl() {
            return formattedUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(formattedUrl);
        }

        public static final Parcelable.Creator<Host> CREATOR = new Parcelable.Creator<Host>() {
            @Override
            public Host createFromParcel(Parcel source) {
                return new Host(source);
            }

            @Override
            public Host[] newArray(int size) {
                return new Host[size];
            }
        };
    }

    /**
     * Proxy settings: one scheme and port shared by every host in the list.
     */
    public static class ProxyList implements Serializable, Parcelable {
        private String scheme;
        private int port;
        private List<String> hosts;

        public ProxyList() {
        }

        protected ProxyList(Parcel in) {
            scheme = in.readString();
            port = in.readInt();
            hosts = in.createStringArrayList();
        }

        /**
         * Maps scheme text to a proxy type. "socks" gives SOCKS, "direct" gives DIRECT, and any
         * other value, such as "http", gives HTTP.
         */
        public Proxy.Type getType() {
            Proxy.Type type;
            // A switch on a null String throws NullPointerException, so scheme must be present
            // before this is called.
            switch (scheme) {
                case "socks":
                    type = Proxy.Type.SOCKS;
                    break;
                case "direct":
                    type = Proxy.Type.DIRECT;
                    break;
                default:
                    type = Proxy.Type.HTTP;
                    break;
            }
            return type;
        }

        public int getPort() {
            return port;
        }

        public List<String> getHosts() {
            return hosts;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(scheme);
            dest.writeInt(port);
            dest.writeStringList(hosts);
        }

        public static final Parcelable.Creator<ProxyList> CREATOR = new Parcelable.Creator<ProxyList>() {
            @Override
            public ProxyList createFromParcel(Parcel source) {
                return new ProxyList(source);
            }

            @Override
            public ProxyList[] newArray(int size) {
                return new ProxyList[size];
            }
        };
    }

    /**
     * Feature flags read from the features JSON object.
     */
    public static class Features implements Serializable, Parcelable {
        private boolean readyBet;

        @SerializedName("expressConstructor")
        private ExpressConstructorSettings expressConstructorSettings;

        public Features() {
        }

        protected Features(Parcel in) {
            readyBet = in.readByte() != 0;
            expressConstructorSettings = in.readParcelable(ExpressConstructorSettings.class.getClassLoader());
        }

        public boolean isReadyBet() {
            return readyBet;
        }

        /**
         * Null when the expressConstructor key is missing from the JSON, or when a null value was
         * written to the Parcel.
         */
        @Nullable
        public ExpressConstructorSettings getExpressConstructorSettings() {
            return expressConstructorSettings;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(readyBet ? (byte) 1 : (byte) 0);
            dest.writeParcelable(expressConstructorSettings, flags);
        }

        public static final Creator<Features> CREATOR = new Creator<Features>() {
            @Override
            public Features createFromParcel(Parcel source) {
                return new Features(source);
            }

            @Override
            public Features[] newArray(int size) {
                return new Features[size];
            }
        };

        /**
         * Holds the single enabled flag for the express constructor feature, parcelled as one
         * byte.
         */
        public static class ExpressConstructorSettings implements Serializable, Parcelable {
            private boolean enabled;

            public ExpressConstructorSettings() {
            }

            protected ExpressConstructorSettings(Parcel in) {
                enabled = in.readByte() != 0;
            }

            public boolean isEnabled() {
                return enabled;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeByte(enabled ? (byte) 1 : (byte) 0);
            }

            public static final Creator<ExpressConstructorSettings> CREATOR = new Creator<ExpressConstructorSettings>() {
                @Override
                public ExpressConstructorSettings createFromParcel(Parcel source) {
                    return new ExpressConstructorSettings(source);
                }

                @Override
                public ExpressConstructorSettings[] newArray(int size) {
                    return new ExpressConstructorSettings[size];
                }
            };
        }
    }
}
