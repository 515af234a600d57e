package com.meldalor.sdk.config.fetcher;

import android.support.annotation.NonNull;

import com.meldalor.sdk.FonLogger;
import com.meldalor.sdk.config.ConfigWrapper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Gets the config with an HTTP GET from one endpoint. The file name is resolved against the
 * endpoint as a relative URL: "https://host/dir/" gives "https://host/dir/config.json", and an
 * endpoint that already names a file has that file replaced.
 */
public class DirectConfigFetcher extends AbstractFetcher {

    private static final int TIMEOUT_SECONDS = 5;

    @NonNull
    private final String endpoint;

    public DirectConfigFetcher(@NonNull FonLogger logger, @NonNull String endpoint) {
        super(logger);
        this.endpoint = endpoint;
    }

    @NonNull
    @Override
    public ConfigWrapper fetch(@NonNull String fileName, @NonNull byte[] key) throws Exception {
        final HttpUrl url = HttpUrl.get(endpoint).resolve(fileName);
        if (url == null) {
            throw new IllegalArgumentException("Cannot resolve " + fileName + " against " + endpoint);
        }
        logger.log("Config URL: " + url);

        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        final Response response = client.newCall(new Request.Builder().url(url).get().build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("Response code " + response.code() + " from " + url);
            }
            return ConfigWrapper.retrieveConfigFromEncryptedSource(response.body().string(), key);
        } finally {
            response.close();
        }
    }
}
