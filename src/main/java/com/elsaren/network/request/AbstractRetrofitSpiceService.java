package com.elsaren.network.request;

import com.elsaren.MeldalorApplication;
import com.elsaren.util.DeviceInfoUtils;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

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
