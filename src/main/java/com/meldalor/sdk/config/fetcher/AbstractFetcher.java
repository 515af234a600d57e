package com.meldalor.sdk.config.fetcher;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.FonLogger;
import com.meldalor.sdk.config.ConfigWrapper;

/**
 * Gets the encrypted config from one source and decrypts it.
 */
public abstract class AbstractFetcher {

    @NonNull
    protected final FonLogger logger;

    protected AbstractFetcher(@NonNull FonLogger logger) {
        this.logger = logger;
    }

    /**
     * @param fileName  name of the config file
     * @param key  decryption key
     * @return the config, or null when this source has none
     * @throws Exception when the source cannot be reached or its answer cannot be decrypted
     */
    @Nullable
    public abstract ConfigWrapper fetch(@NonNull String fileName, @NonNull byte[] key) throws Exception;
}
