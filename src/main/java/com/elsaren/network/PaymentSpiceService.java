/*
 * Runs payment requests on a plain OkHttp RoboSpice service with an empty cache manager and a
 * cookie-keeping client.
 */
package com.elsaren.network;

import android.app.Application;

import com.octo.android.robospice.okhttp.OkHttpSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.squareup.okhttp.OkHttpClient;

import java.net.CookieHandler;
import java.net.CookieManager;

public class PaymentSpiceService extends OkHttpSpiceService {

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        return new CacheManager();
    }

    @Override
    protected OkHttpClient createOkHttpClient() {
        // One CookieManager becomes both the process-wide default and this client's handler, so
        // its cookies are shared with code using the default.
        CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);

        OkHttpClient client = super.createOkHttpClient();
        client.setCookieHandler(cookieManager);
        return client;
    }
}
