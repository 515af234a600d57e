/*
 * Builds the Gson converter and the OkHttp clients used for network calls. createClientBuilder
 * prepares a builder with logging, optional TLS settings, a connect timeout and an interceptor
 * that adds User-Agent and lang; createClient takes such a builder, adds only proxy settings from
 * the config and builds it. Failures in the TLS and proxy steps are logged and fall back to
 * defaults rather than being thrown.
 */
package com.meldalor.sdk.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meldalor.sdk.DeviceInfoModule;
import com.meldalor.sdk.FonLogger;
import com.meldalor.sdk.config.Config;
import com.meldalor.sdk.config.ConfigWrapper;
import com.elsaren.network.annotation.Exclude;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkUtils {

    public static GsonConverterFactory createGsonConverterFactory() {
        // Fields carrying the Exclude annotation are left out of both serialization and
        // deserialization; no class is ever skipped as a whole.
        return GsonConverterFactory.create(new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getAnnotation(Exclude.class) != null;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create());
    }

    public static OkHttpClient.Builder createClientBuilder(
            final DeviceInfoModule deviceInfoModule,
            FonLogger logger, @NonNull HttpLoggingInterceptor.Level httpLoggingLevel,
            final @Nullable String userAgent,
            long connectTimeoutSeconds,
            boolean isUnsafeClient
            ) {

        // A fresh builder on each call; further down, a timeout of zero or less becomes 10
        // seconds, so 0 gives 10 and 30 stays 30.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // Added before the interceptor below, so it logs each request before User-Agent and lang
        // are applied.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(httpLoggingLevel);
        okHttpClientBuilder.addInterceptor(logging);

        // If using unsafe request - create it
        if (isUnsafeClient) {
            try {
                // All steps that can throw run before the builder is touched, so a failure leaves
                // OkHttp's default TLS settings in place and is only logged.
                wrapUnsafe(okHttpClientBuilder);
                logger.log("Unsafe client created");
            } catch (Exception e) {
                logger.logException(e);
            }
        }

        // Set unified connection timeout
        okHttpClientBuilder.connectTimeout(connectTimeoutSeconds <= 0 ? 10 : connectTimeoutSeconds, TimeUnit.SECONDS);

        // Add all default params
        okHttpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(@NonNull Chain chain) throws IOException {

                // Starts from the incoming headers so caller-set ones are kept; add appends, so a
                // User-Agent already present stays beside this one.
                Headers.Builder headersBuilder = chain.request().headers().newBuilder();
                if (!TextUtils.isEmpty(userAgent)) headersBuilder.add("User-Agent", userAgent);

                HttpUrl.Builder urlBuilder = chain.request().url().newBuilder();
                // Appended to every request URL when the device reports a non-empty ISO3 locale;
                // addQueryParameter appends, so an existing lang parameter stays alongside.
                if (!TextUtils.isEmpty(deviceInfoModule.locale_ISO3())) {
                    urlBuilder.addQueryParameter("lang", deviceInfoModule.locale_ISO3());
                }

                @SuppressWarnings("UnnecessaryLocalVariable")
                Request request = chain.request().newBuilder()
                        .url(urlBuilder.build())
                        .headers(headersBuilder.build()).build();

                // Only this rebuilt copy continues down the chain; the original Request object is
                // immutable and unchanged.
                return chain.proceed(request);
            }
        });
        return okHttpClientBuilder;
    }

    /**
     * Returns the same builder instance but with the unsafe properties set.
     *
     * @return builder with ssl settings set
     *
     * @throws NoSuchAlgorithmException if underlying ssl protocol fails
     * @throws KeyManagementException if underlying ssl context init fails
     */
    private static OkHttpClient.Builder wrapUnsafe(OkHttpClient.Builder okHttpClientBuilder) throws NoSuchAlgorithmException, KeyManagementException {

        // Use the platform's default certificate validation
        final X509TrustManager trustAllCert = defaultTrustManager();
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, new TrustManager[]{trustAllCert}, new SecureRandom());
        final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

        CookieManager defaultCookieManager = new CookieManager();
        // Installs a new CookieManager as the process-wide default handler on every call,
        // replacing any handler set earlier.
        CookieHandler.setDefault(defaultCookieManager);

        // OkHttp receives the same trust manager that initialised the SSL context, so the socket
        // factory and the manager stay consistent.
        okHttpClientBuilder.sslSocketFactory(sslSocketFactory, trustAllCert);
        okHttpClientBuilder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                // Delegates to the platform's default hostname check for every connection.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        });

        return okHttpClientBuilder;
    }

    private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyManagementException {
        // Initialising with a null KeyStore loads the system default trust anchors.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            factory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            throw new KeyManagementException(e);
        }
        // Returns the first X509 manager the factory offers; if there is none, a
        // KeyManagementException is thrown, which createClientBuilder logs.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new KeyManagementException("No default X509TrustManager available");
    }

    public static OkHttpClient createClient(@NonNull OkHttpClient.Builder okHttpClientBuilder,
                                            final @Nullable String serverName,
                                            @Nullable ConfigWrapper configWrapper,
                                            @NonNull final FonLogger logger) {

        // A missing wrapper is treated like a config with no servers, so no proxy gets applied.
        final Config config = configWrapper == null ? null : configWrapper.getConfig();

        if (serverName != null && shouldUseProxy(config, serverName)) {
            try {
                // If building the selector throws, the builder falls back to the JVM default
                // selector after logging.
                okHttpClientBuilder.proxySelector(proxySelector(config, logger));
            } catch (Exception e) {
                logger.logException(e);
                okHttpClientBuilder.proxySelector(ProxySelector.getDefault());
            }
        }

        return okHttpClientBuilder.build();
    }

    private static boolean shouldUseProxy(Config config, String serverName) {

        // Each check guards the next; a server absent from the map, or a null anywhere along the
        // chain, means no proxy.
        return config != null
                && config.getServers() != null
                && config.getServers().containsKey(serverName)
                && config.getServers().get(serverName).isViaProxy();
    }

    private static ProxySelector proxySelector(Config config, final FonLogger logger) {

        final ProxySelector proxySelector;
        // With no proxy hosts configured, the JVM default selector is returned even though the
        // server was marked as going through a proxy.
        if (config == null || config.getProxyList() == null || config.getProxyList().getHosts().isEmpty()) {
            proxySelector = ProxySelector.getDefault();
        } else {

            final Config.ProxyList proxyList = config.getProxyList();

            proxySelector = new ProxySelector() {

                @Override
                public List<Proxy> select(URI uri) {

                    // The URI is ignored: every request gets the whole host list in configured
                    // order, all sharing one proxy type and port, e.g. hosts a and b give two
                    // proxies tried in that order.
                    List<Proxy> result = new ArrayList<>();
                    for (String host : proxyList.getHosts()) {
                        try {
                            // A host whose Proxy cannot be built is logged and skipped, so the
                            // returned list may be empty.
                            result.add(new Proxy(
                                    proxyList.getType(),
                                    new InetSocketAddress(host, proxyList.getPort())));
                        } catch (Exception e) {
                            logger.logException(e);
                        }
                    }

                    return result;
                }

                @Override
                public void connectFailed(URI uri, SocketAddress socketAddress, IOException e) {
                    // Failures through a proxy are only logged, and later selections do not
                    // change.
                    logger.logException(e);
                }
            };
        }

        return proxySelector;
    }
}
