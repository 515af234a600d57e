package com.elsaren.util;

import com.meldalor.sdk.util.TemplateUtils;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * Parts of the time- and platform-based host names the config is looked up under. The hashes are
 * the SDK's, so the app and the SDK build the same host names for the same NTP time.
 */
public class HostCatalogHelper {

    /**
     * Changes every day.
     */
    public static String timeBasedHashFreq(Date ntpTime) {
        try {
            return TemplateUtils.timeBasedHashFreq(ntpTime);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Changes every month.
     */
    public static String timeBasedHashNonFreq(Date ntpTime) {
        try {
            return TemplateUtils.timeBasedHashNonFreq(ntpTime);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String platformBasedHash() {
        try {
            return TemplateUtils.platformBasedHash();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fills a host template from the config, such as "{random}{time-based-hash-freq}.example",
     * for the given NTP time in milliseconds.
     */
    public static String composeFormattedUrl(String template, long ntpTime) {
        try {
            return TemplateUtils.composeFormattedUrl(template, ntpTime);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
