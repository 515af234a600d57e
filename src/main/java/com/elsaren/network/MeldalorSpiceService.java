/*
 * Sets up the Retrofit request service for the "mobile" host and registers seven API interfaces
 * when created. Its adapter builder and URL lookup follow JSAgentSpiceService and differ only in
 * the catalog key and the fallback resource. Logging, the user-agent interceptor and the converter
 * are therefore repeated in both classes.
 */
package com.elsaren.network;

import android.text.TextUtils;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.network.request.AbstractRetrofitSpiceService;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;

public class MeldalorSpiceService extends AbstractRetrofitSpiceService {
    @Override
    public void onCreate() {
        super.onCreate();
        // Registration follows super.onCreate(), as in the "js" service.
        addRetrofitInterface(LineApi.class);
        addRetrofitInterface(AuthApi.class);
        addRetrofitInterface(BetsApi.class);
        addRetrofitInterface(HistoryApi.class);
        addRetrofitInterface(PushNotificationsApi.class);
        addRetrofitInterface(NewsApi.class);
        addRetrofitInterface(FeedbackApi.class);
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        // The proxy flag comes from the "mobile" catalog entry when this builder is created. With
        // LogLevel.NONE, nothing is written under the "Meldalor-HTTP" tag.
        return new RestAdapter.Builder()
                .setEndpoint(new DynamicEndpoint())
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog("Meldalor-HTTP"))
                .setClient(new OkClient(getOkHttpClient(MeldalorApplication.getHostCatalog().shouldUseProxy("mobile"))))
                .setRequestInterceptor(new SetUserAgentRequestInterceptor())
                .setConverter(getConverter());
    }

    @Override
    protected String getServerUrl() {
        String url = MeldalorApplication.getHostCatalog().getUrl("mobile");
        // A null or empty catalog URL falls back to the host_meldalor string resource.
        if (TextUtils.isEmpty(url)) {
            url = getApplicationContext().getString(R.string.host_meldalor);
        }
        return url;
    }
}
