/*
 * Signs a Signable with an HMAC-SHA512 over its own JSON form. sign puts a fixed placeholder in
 * the sign field and a fresh random value in place, serializes the whole object, computes the MAC
 * and writes the hex result back. The Mac, key spec and last key are static state shared by all
 * calls, which is why sign is synchronized.
 */
package com.meldalor.sdk.util;

import android.support.annotation.NonNull;

import com.meldalor.sdk.util.signing.Signable;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Signer {

    private static final int RANDOM_STRING_LENGTH = 48;
    private static final String SIGN_DEFAULT = "secret password";
    private static Mac mac;
    private static byte[] prevKey;
    private static SecretKeySpec secretKey;
    private static final char[] hexArray = "0123456789abcdef".toCharArray();

    public static synchronized <T extends Signable> T sign(@NonNull T signable, final @NonNull String key) {

        final char[] secretChars = key.toCharArray().clone();

        try {
            reset(GeneralUtils.charsToBytes(secretChars));
        } catch (Exception e) {
            throw new RuntimeException("MAC could not be reset", e);
        }

        // The placeholder has to be in place before serializing, because the sign field is part of
        // the JSON that gets hashed.
        signable.setSign(SIGN_DEFAULT);
        // 48 characters from A-Z and 0-9, lowercased, so every call hashes a different input.
        signable.setRandom(TemplateUtils.randomAlphanumeric(RANDOM_STRING_LENGTH).toLowerCase());

        String serializedObj = JsonSerializer.serialize(signable);

        // HMAC-SHA512 yields 64 bytes, so the hex sign that follows is 128 characters.
        byte[] signBytes = mac.doFinal(serializedObj.getBytes());

        String sign = bytesToHex(signBytes);
        signable.setSign(sign);

        return signable;
    }

    /**
     * Resets the Mac instance. Called only from sign, which holds the class lock.
     *
     * @param secret secret for hash
     * @throws InvalidKeyException if get invalid key
     * @throws NoSuchAlgorithmException if no hash algorithm
     */
    private static void reset(byte[] secret) throws NoSuchAlgorithmException, InvalidKeyException {

        // The Mac is created once and then reused; reset clears any partial input left from an
        // earlier use.
        if(mac == null) {
            mac = Mac.getInstance("HmacSHA512");
        } else {
            mac.reset();
        }

        // If previous key has changed - update the mac
        if(!Arrays.equals(prevKey, secret)) {
            // Re-initialising only when the key bytes differ skips key setup when the same key
            // signs repeatedly; prevKey keeps the array that was passed in.
            secretKey = new SecretKeySpec(secret, "HmacSHA512");
            mac.init(secretKey);
            prevKey = secret;
        }
    }

    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2]; // each byte takes 2 characters
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            // High nibble first, then low: byte 0xA7 gives v 167, index 10 'a' and index 7 '7', so
            // "a7".
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Pairs a sign with its random value; note that the constructor takes sign first.
     */
    public static class Sign {

        private final String random;
        private final String sign;

        public Sign(String sign, String random) {
            this.random = random;
            this.sign = sign;
        }

        public String getRandom() {
            return random;
        }

        public String getSign() {
            return sign;
        }
    }

}
