/*
 * Stand-in for RoboSpice's OkHttp module (com.octo.android.robospice:robospice-okhttp 1.4.14).
 * Not served here (robospice, robospice-cache and robospice-retrofit 1.4.14 are). A SpiceService
 * that builds one OkHttp 2 client when created and hands it to every OkHttpSpiceRequest it is
 * given, before the request runs. Subclasses still supply createCacheManager.
 */
package com.octo.android.robospice.okhttp;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.okhttp.OkHttpSpiceRequest;
import com.squareup.okhttp.OkHttpClient;

import java.util.Set;

public abstract class OkHttpSpiceService extends SpiceService {

    private OkHttpClient okHttpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        okHttpClient = createOkHttpClient();
    }

    /** The client shared by this service's requests; subclasses may configure super's. */
    protected OkHttpClient createOkHttpClient() {
        return new OkHttpClient();
    }

    @Override
    public void addRequest(CachedSpiceRequest<?> request,
            Set<RequestListener<?>> listRequestListener) {
        if (request.getSpiceRequest() instanceof OkHttpSpiceRequest) {
            ((OkHttpSpiceRequest<?>) request.getSpiceRequest()).setOkHttpClient(okHttpClient);
        }
        super.addRequest(request, listRequestListener);
    }
}
