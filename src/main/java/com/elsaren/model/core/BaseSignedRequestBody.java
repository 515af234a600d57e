/*
 * Gives request bodies a nonce and an HMAC-SHA512 signature over their own JSON. Signer.sign fills
 * random with 48 random alphanumerics and puts SIGN_DEFAULT into sign. It then serializes the
 * whole body with Gson, hashes that text with the key and writes the lowercase hex digest back
 * into sign. The key comes from the account password, first passed through EncryptionUtils.SHA512
 * when DeviceInfoUtils.appTsupisVersion() is true; an empty password skips signing. The Mac and
 * its key live in static fields and are re-keyed only when the key bytes change.
 */
package com.elsaren.model.core;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elsaren.model.profile.Auth;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.EncryptionUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.RandomStringUtils;

public abstract class BaseSignedRequestBody implements Serializable {
    /**
     * nonce — чтобы не было повторных запросов
     */
    private String random;

    /**
     * hmac от тела запроса
     */
    private String sign;

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public abstract BaseSignedRequestBody sign();

    /**
     * Shared static state (mac, prevKey, secretKey) is guarded by the Signer class lock, so signing
     * from several threads runs one request at a time.
     */
    public static class Signer {
        private static final int RANDOM_STRING_LENGTH = 48;
        private static final String SIGN_DEFAULT = "secret password";
        private static final char[] hexArray = "0123456789abcdef".toCharArray();
        private static final Gson gson = new Gson();

        private static byte[] prevKey;
        private static Mac mac;
        private static SecretKeySpec secretKey;


        /**
         * An empty or null password returns the body untouched, with random and sign left as they
         * were.
         */
        public static <T extends BaseSignedRequestBody> T sign(@NonNull T body, @NonNull Auth auth) {
            return TextUtils.isEmpty(auth.getPassword()) ? body : sign(body, auth.getPassword());
        }

        /**
         * The key bytes are either the platform-charset bytes of the string EncryptionUtils.SHA512
         * returns for the key, or the raw bytes of the key itself.
         */
        public static <T extends BaseSignedRequestBody> T sign(@NonNull T body, @NonNull String signingKey) {
            return sign(body, DeviceInfoUtils.appTsupisVersion() ?
                    EncryptionUtils.SHA512(signingKey).getBytes() :
                    signingKey.getBytes());
        }


        /**
         * If the Mac can't be created or keyed, the exception is logged and the body comes back
         * without a new random or sign.
         */
        public static synchronized <T extends BaseSignedRequestBody> T sign(@NonNull T body, @NonNull byte[] password) {
            try {
                reset(password);
            } catch (Exception e) {
                DeviceInfoUtils.logException(e);
                return body;
            }

            // The fixed SIGN_DEFAULT goes into sign before serializing, so the hashed JSON never
            // contains an earlier signature; the HMAC then replaces it.
            body.setSign(SIGN_DEFAULT);
            // A fresh nonce on every call means signing the same body twice gives two different
            // signatures.
            body.setRandom(RandomStringUtils.randomAlphanumeric(RANDOM_STRING_LENGTH));
            // toJson(Object) uses the runtime class, so the subclass's fields as well as random
            // and sign all end up in the hashed text.
            String bodyPlain = gson.toJson(body);

            // doFinal hashes the JSON's platform-charset bytes and also resets the Mac for the
            // next call.
            byte[] rawHmac = mac.doFinal(bodyPlain.getBytes());
            // HMAC-SHA512 yields 64 bytes, which become 128 lowercase hex characters.
            String b64hmac = bytesToHex(rawHmac);
            body.setSign(b64hmac);

            return body;
        }

        private static void reset(byte[] password) throws NoSuchAlgorithmException, InvalidKeyException {
            // The Mac is created on first use and reused afterwards.
            if (mac == null) {
                mac = Mac.getInstance("HmacSHA512");
            } else {
                mac.reset();
            }

            // Compares array contents: on the first call prevKey is null, so the Mac is keyed;
            // later calls with equal bytes skip init and reuse the key.
            if (!Arrays.equals(prevKey, password)) {
                secretKey = new SecretKeySpec(password, "HmacSHA512");
                mac.init(secretKey);
                prevKey = password;
            }
        }

        private static String bytesToHex(byte[] bytes) {
            char[] hexChars = new char[bytes.length * 2];
            int v;
            for (int j = 0; j < bytes.length; j++) {
                // Masking with 0xFF turns a negative byte into 0–255, e.g. byte -81 becomes 175,
                // whose nibbles 10 and 15 map to "af".
                v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);
        }
    }
}
