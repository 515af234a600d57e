/*
 * Fills URL templates with generated tokens. composeFormattedUrl derives a random string, two
 * date-based MD5 fragments and a fixed platform MD5 fragment, then swaps each placeholder constant
 * for its value; the random helpers are also used by Signer.
 */
package com.meldalor.sdk.util;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class TemplateUtils {

    public static final String TEMPLATE_TIME_BASED_FREQ = "{time-based-hash-freq}";
    public static final String TEMPLATE_TIME_BASED_NON_FREQ = "{time-based-hash-nonfreq}";
    public static final String TEMPLATE_RANDOM = "{random}";
    public static final String TEMPLATE_PLATFORM = "{platform-based-hash}";

    private static final int RANDOM_STRING_LENGTH = 15;
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String ALPHABET_NUMBERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final String SOURCE_POSTFIX = "fbls_day";
    private static final String SOURCE_PLATFORM = "fbandroid";

    private static Random RANDOM = new Random();

    public static String platformBasedHash() throws NoSuchAlgorithmException {
        // The input never changes, so every call returns the same value: the last 6 of the 32 hex
        // characters.
        return EncryptionUtils.md5(SOURCE_PLATFORM + SOURCE_POSTFIX).substring(26);
    }

    public static String timeBasedHashFreq(Date ntpTime) throws NoSuchAlgorithmException {

        // SimpleDateFormat uses the default time zone, so this value changes at local midnight;
        // substring(14) keeps the last 18 hex characters.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String dateString = dateFormat.format(ntpTime);
        return EncryptionUtils.md5(dateString + SOURCE_POSTFIX).substring(14);
    }

    public static String timeBasedHashNonFreq(Date ntpTime) throws NoSuchAlgorithmException {

        // Month granularity, so this value changes only when yyyyMM does, while the daily variant
        // changes each day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM", Locale.US);
        String dateString = dateFormat.format(ntpTime);
        return EncryptionUtils.md5(dateString + SOURCE_POSTFIX).substring(14);
    }

    public static String composeFormattedUrl(String template, long ntpTime) throws NoSuchAlgorithmException {

        Date date = new Date(ntpTime);
        // One random value per call, shared by every {random} occurrence in the template.
        String randomString = TemplateUtils.randomAlphabetic(RANDOM_STRING_LENGTH).toLowerCase();
        String timeBasedFreq = TemplateUtils.timeBasedHashFreq(date);
        String timeBasedNonFreq = TemplateUtils.timeBasedHashNonFreq(date);
        String platformBasedHash = TemplateUtils.platformBasedHash();

        // String.replace swaps every occurrence and leaves absent placeholders alone, e.g.
        // "x/{random}" becomes x/ followed by 15 lowercase letters.
        return template.replace(TEMPLATE_RANDOM, randomString)
                .replace(TEMPLATE_TIME_BASED_FREQ, timeBasedFreq)
                .replace(TEMPLATE_TIME_BASED_NON_FREQ, timeBasedNonFreq)
                .replace(TEMPLATE_PLATFORM, platformBasedHash);
    }

    public static String random(int count, String alphabet) {

        StringBuilder builder = new StringBuilder(count);

        for (int i = 0; i < count; i++) {
            // Each character is an independent uniform pick; a count of 0 gives an empty string,
            // and an empty alphabet makes nextInt throw.
            builder.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }

        return builder.toString();
    }

    public static String randomAlphabetic(int count) {
        return random(count, ALPHABET);
    }

    public static String randomAlphanumeric(int count) {
        return random(count, ALPHABET_NUMBERS);
    }
}
