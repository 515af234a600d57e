package com.elsaren.util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

/**
 * The config's cipher and the SHA-512 digest used for signing. The config is RC4-encrypted with
 * this app's config key and Base64-encoded, both when the servers hand it out and when it is
 * stored on the device; the cipher itself is the SDK's.
 */
public class EncryptionUtils {

    private static final byte[] CONFIG_KEY = "elsaren-config".getBytes(Charset.forName("UTF-8"));

    public static String decryptConfig(String encrypted) throws GeneralSecurityException {
        return com.meldalor.sdk.util.EncryptionUtils.decryptConfig(encrypted, CONFIG_KEY);
    }

    /**
     * RC4 is always present, so a failure here is a broken platform and is thrown unchecked.
     */
    public static String encryptConfig(String raw) {
        try {
            return com.meldalor.sdk.util.EncryptionUtils.encryptConfig(raw, CONFIG_KEY);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lowercase hex of the SHA-512 digest of the text, 128 characters.
     */
    public static String SHA512(String text) {
        try {
            return com.meldalor.sdk.util.EncryptionUtils.sha512(text.toCharArray());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
