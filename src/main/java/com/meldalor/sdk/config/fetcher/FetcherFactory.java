package com.meldalor.sdk.config.fetcher;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.FonLogger;
import com.meldalor.sdk.OnionCallback;
import com.meldalor.sdk.Source;
import com.meldalor.sdk.config.Config;
import com.meldalor.sdk.util.NtpWrapper;
import com.meldalor.sdk.util.TemplateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the fetchers that try one config source, in the order to try them.
 */
public class FetcherFactory {

    /**
     * The host of the day: its name is made of hashes of the current (NTP) date.
     */
    private static final String DAILY_ENDPOINT_TEMPLATE = "http://" + TemplateUtils.TEMPLATE_RANDOM
            + TemplateUtils.TEMPLATE_TIME_BASED_FREQ + "." + TemplateUtils.TEMPLATE_PLATFORM + "."
            + TemplateUtils.TEMPLATE_TIME_BASED_NON_FREQ + ".xyz/config/";

    private static final String[] PUBLIC_ENDPOINTS = {
            "https://config-host-one.example/psipl/",
            "https://config-host-two.example/storage/"
    };

    /**
     * DAILY gives the host of the day, PUBLIC the fixed public hosts, ONION the onion service
     * over Tor, CURRENT_CONFIG each config URL that the previous config lists (none without one).
     */
    @NonNull
    public List<AbstractFetcher> create(@NonNull Context context,
                                        @Nullable Config oldConfig,
                                        @NonNull Source source,
                                        @NonNull FonLogger logger,
                                        @NonNull NtpWrapper ntpWrapper,
                                        @Nullable OnionCallback onionCallback) {
        List<AbstractFetcher> fetchers = new ArrayList<>();
        switch (source) {
            case DAILY:
                try {
                    fetchers.add(new DirectConfigFetcher(logger,
                            TemplateUtils.composeFormattedUrl(DAILY_ENDPOINT_TEMPLATE, ntpWrapper.get())));
                } catch (Exception e) {
                    logger.logException(e);
                }
                break;
            case PUBLIC:
                for (String endpoint : PUBLIC_ENDPOINTS) {
                    fetchers.add(new DirectConfigFetcher(logger, endpoint));
                }
                break;
            case ONION:
                fetchers.add(new OnionConfigFetcher(context, logger,
                        oldConfig == null ? 0 : oldConfig.getTorTimeout(), onionCallback));
                break;
            case CURRENT_CONFIG:
                if (oldConfig != null && oldConfig.getConfigUrls() != null) {
                    for (String endpoint : oldConfig.getConfigUrls()) {
                        fetchers.add(new DirectConfigFetcher(logger, endpoint));
                    }
                }
                break;
        }
        return fetchers;
    }
}
