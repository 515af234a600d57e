/*
 * Runs the StatsApi Retrofit interface on a spice service whose base URL and proxy choice both
 * come from the host catalog's "stats" entry. A RestAdapter is built with logging off, a
 * user-agent interceptor and the inherited converter, and the service asks for four worker
 * threads.
 */
package com.elsaren.network;

import android.text.TextUtils;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.network.request.AbstractRetrofitSpiceService;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;

public class StatsSpiceService extends AbstractRetrofitSpiceService {
    @Override
    public void onCreate() {
        super.onCreate();

        addRetrofitInterface(StatsApi.class);
    }

    @Override
    protected String getServerUrl() {
        String url = MeldalorApplication.getHostCatalog().getUrl("stats");
        // TextUtils.isEmpty is true for both null and "", so a missing or blank catalog entry
        // falls back to the bundled R.string.host_stats value.
        if (TextUtils.isEmpty(url)) {
            url = getApplicationContext().getString(R.string.host_stats);
        }

        return url;
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        return new RestAdapter.Builder()
                .setEndpoint(new DynamicEndpoint())
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog("Meldalor-HTTP"))
                .setClient(new OkClient(getOkHttpClient(MeldalorApplication.getHostCatalog().shouldUseProxy("stats"))))
                .setRequestInterceptor(new SetUserAgentRequestInterceptor())
                .setConverter(getConverter());
    }

    @Override
    public int getThreadCount() {
        // Replaces the inherited thread count.
        return 4;
    }
}
