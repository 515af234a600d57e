/*
 * Hex digests and a symmetric round trip for config text. md5 and sha512 both render each digest
 * byte as two lowercase hex digits, giving 32 and 128 characters. encryptConfig and decryptConfig
 * are inverses: UTF-8 bytes go through RC4 with the given key and then Base64, and back the same
 * way, so both sides need identical key bytes.
 */
package com.meldalor.sdk.util;

import android.support.annotation.NonNull;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {

    private static final String RC4 = "RC4/ECB/NoPadding";
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String md5(String target) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(target.getBytes());
        byte byteData[] = md5.digest();
        //convert the byte to hex format
        StringBuilder sb = new StringBuilder();
        for (byte aByteData : byteData) {
            // Masking with 0xff maps a negative byte to 0..255; byte 0x0A yields "a", which the
            // loop pads to "0a" so every byte fills exactly two characters.
            String hexString = Integer.toHexString(0xff & aByteData);
            while (hexString.length() < 2)
                hexString = "0" + hexString;
            sb.append(hexString);
        }
        return sb.toString();
    }

    @SuppressWarnings("unused")
    public static String sha512(final @NonNull char[] toConvert) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-512");
        byte[] bytes = md.digest(GeneralUtils.charsToBytes(toConvert));
        StringBuilder hexString = new StringBuilder();

        for (byte aByte : bytes) {
            // Adding 0x100 forces three hex digits, e.g. 0x0A gives 266, "10a", and substring(1)
            // drops the leading 1 to leave "0a".
            hexString.append(Integer.toString((aByte & 0xff) + 0x100, 16).substring(1));
        }

        return hexString.toString();
    }

    @SuppressWarnings("unused")
    public static String encryptConfig(String raw, byte[] key) throws IllegalBlockSizeException, InvalidKeyException,
            NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException {
        // Base64.DEFAULT wraps long output across lines; decryptConfig decodes with the same flag,
        // so the two match.
        return Base64.encodeToString(encrypt(RC4, key, raw.getBytes(UTF_8)), Base64.DEFAULT);
    }

    public static String decryptConfig(String encryptedRaw, byte[] key) throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
        return new String(decrypt(RC4, key, Base64.decode(encryptedRaw, Base64.DEFAULT)), UTF_8);
    }

    @SuppressWarnings("SameParameterValue")
    private static byte[] encrypt(String cipher, byte[] secretKey, byte[] raw) throws BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        // The key spec is always labelled RC4 whatever transformation is passed in, so the cipher
        // argument must stay an RC4 one.
        SecretKeySpec skeySpec = new SecretKeySpec(secretKey, "RC4");
        // Instantiate the cipher
        Cipher cipher1 = Cipher.getInstance(cipher);
        cipher1.init(Cipher.ENCRYPT_MODE, skeySpec);
        // RC4 is a stream cipher and no padding is used, so the output is exactly as long as the
        // input.
        return cipher1.doFinal(raw);
    }

    @SuppressWarnings("SameParameterValue")
    private static byte[] decrypt(String cipher, byte[] secretKey, byte[] encrypted) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        SecretKeySpec skeySpec = new SecretKeySpec(secretKey, "RC4");
        // Instantiate the cipher
        Cipher cipher1 = Cipher.getInstance(cipher);
        cipher1.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher1.doFinal(encrypted);
    }
}
