/*
 * Runs registration requests on a plain OkHttp RoboSpice service with an empty cache manager. On
 * creation it resolves the registration host and hands it to RegistrationRequest.
 */
package com.elsaren.network;

import android.app.Application;
import android.text.TextUtils;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.network.request.RegistrationRequest;
import com.octo.android.robospice.okhttp.OkHttpSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;

public class RegistrationSpiceService extends OkHttpSpiceService {
    @Override
    public void onCreate() {
        super.onCreate();
        String url = MeldalorApplication.getHostCatalog().getUrl("reg");
        if (TextUtils.isEmpty(url)) {
            url = getApplicationContext().getString(R.string.host_registration);
        }
        // Passes the catalog's reg URL, or the bundled host_registration fallback, to
        // RegistrationRequest's static setter on every service creation.
        RegistrationRequest.setBaseUrl(url);
    }

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        return new CacheManager();
    }
}
