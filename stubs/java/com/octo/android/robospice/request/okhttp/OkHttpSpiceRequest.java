/*
 * Stand-in for RoboSpice's OkHttpSpiceRequest (com.octo.android.robospice:robospice-okhttp
 * 1.4.14). Not served here. A SpiceRequest that OkHttpSpiceService gives its OkHttp 2 client
 * before running it; subclasses write loadDataFromNetwork.
 */
package com.octo.android.robospice.request.okhttp;

import com.octo.android.robospice.request.SpiceRequest;
import com.squareup.okhttp.OkHttpClient;

public abstract class OkHttpSpiceRequest<RESULT> extends SpiceRequest<RESULT> {

    private OkHttpClient okHttpClient;

    public OkHttpSpiceRequest(Class<RESULT> clazz) {
        super(clazz);
    }

    public void setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    /** The service's client; null until an OkHttpSpiceService has taken the request. */
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
