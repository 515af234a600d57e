/*
 * Runs TsupisAuthApi on a spice service keyed on the host catalog's "reg_tsupis" entry. Its HTTP
 * client is given the platform's default HTTPS socket factory and hostname verifier before being
 * wrapped for Retrofit. The URL lookup is also public and static, so code without a service
 * instance resolves the same address.
 */
package com.elsaren.network;

import android.content.Context;
import android.text.TextUtils;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.network.request.AbstractRetrofitSpiceService;

import com.squareup.okhttp.OkHttpClient;

import javax.net.ssl.HttpsURLConnection;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;

public class TsupisAuthService extends AbstractRetrofitSpiceService {
    /**
     * Returns the catalog URL, or R.string.host_tsupis_reg when that URL is null or empty. The
     * caller supplies the Context used for the resource lookup.
     */
    public static String getServerUrl(Context context) {
        String url = MeldalorApplication.getHostCatalog().getUrl("reg_tsupis");
        if (TextUtils.isEmpty(url)) {
            url = context.getString(R.string.host_tsupis_reg);
        }

        return url;
    }

    @Override
    protected String getServerUrl() {
        return TsupisAuthService.getServerUrl(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        addRetrofitInterface(TsupisAuthApi.class);
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        OkHttpClient client = getOkHttpClient(MeldalorApplication.getHostCatalog().shouldUseProxy("reg_tsupis"));
        // The socket factory and hostname verifier on the client from getOkHttpClient are replaced
        // with the HttpsURLConnection defaults. This changes that client object itself before
        // OkClient wraps it.
        client.setSslSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
        client.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        return new RestAdapter.Builder()
                .setEndpoint(new DynamicEndpoint())
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog("Meldalor-HTTP"))
                .setClient(new OkClient(client))
                .setRequestInterceptor(new SetUserAgentRequestInterceptor())
                .setConverter(getConverter());
    }
}
