package com.elsaren.network.request;

import com.elsaren.MeldalorApplication;
import com.elsaren.util.DeviceInfoUtils;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;
import com.squareup.okhttp.OkHttpClient;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import retrofit.Endpoint;
import retrofit.RequestInterceptor;

/**
 * Base of the Retrofit spice services. Each service names its server through getServerUrl(); the
 * endpoint asks for it on every request, so a new config or a switch to the next host applies at
 * once.
 */
public abstract class AbstractRetrofitSpiceService extends RetrofitGsonSpiceService {

    /**
     * A client that checks server certificates and host names, with the config's request timeout
     * (seconds). With useProxy it connects through the config's proxies.
     */
    public static OkHttpClient getOkHttpClient(boolean useProxy) {
        OkHttpClient client = new OkHttpClient();
        int timeout = MeldalorApplication.getHostCatalog().getRequestTimeout();
        client.setConnectTimeout(timeout, TimeUnit.SECONDS);
        client.setReadTimeout(timeout, TimeUnit.SECONDS);
        client.setWriteTimeout(timeout, TimeUnit.SECONDS);

        if (useProxy) {
            client.setProxySelector(MeldalorApplication.getHostCatalog().getProxySelector());
        }
        return client;
    }

    /**
     * The client of getOkHttpClient, except that it accepts any server certificate and host name.
     */
    public static OkHttpClient getUnsafeOkHttpClient(boolean useProxy) {
        OkHttpClient client = getOkHttpClient(useProxy);
        try {
            TrustManager[] trustAll = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAll, new SecureRandom());
            client.setSslSocketFactory(sslContext.getSocketFactory());
            client.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } catch (GeneralSecurityException e) {
            DeviceInfoUtils.logException(e);
        }
        return client;
    }

    public static OkHttpClient getUnsafeOkHttpClient() {
        return getUnsafeOkHttpClient(false);
    }

    /**
     * Points Retrofit at the service's current server.
     */
    public class DynamicEndpoint implements Endpoint {
        @Override
        public String getUrl() {
            return getServerUrl();
        }

        @Override
        public String getName() {
            return AbstractRetrofitSpiceService.this.getClass().getSimpleName();
        }
    }

    /**
     * Sends the app's user agent with every request.
     */
    public static class SetUserAgentRequestInterceptor implements RequestInterceptor {
        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("User-Agent", DeviceInfoUtils.getDefaultUserAgent());
        }
    }
}
