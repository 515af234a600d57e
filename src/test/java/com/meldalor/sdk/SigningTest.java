package com.meldalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.meldalor.sdk.auth.response.AuthInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signing: HMAC-SHA512 over the body's JSON (sign set to "secret password") with a fresh 48-char
 * random; the key is the password (blue) or the hex SHA-512 of it (red). The stand-in checks signs.
 */
public class SigningTest extends ProviderTestBase {

    @Test
    public void blueSignsWithThePasswordAndAFreshRandomEachTime() throws Exception {
        signIn();
        signIn();

        List<String> bodies = backend.received("/session/login");
        JsonObject first = JsonParser.parseString(bodies.get(0)).getAsJsonObject();
        String random = first.get("random").getAsString();
        assertTrue(random.matches("[0-9A-Za-z]{48}"));
        assertNotEquals(random, JsonParser.parseString(bodies.get(1)).getAsJsonObject().get("random").getAsString());
        assertEquals(hmac(PASSWORD, unsigned(bodies.get(0), first)), first.get("sign").getAsString());
    }

    @Test
    public void redSignsWithTheSha512OfThePassword() throws Exception {
        // The red flavour's provider: MeldalorApplication picks RedDefault and SHA-512 signing together.
        FonProvider red = new FonProvider.Builder()
                .context(RuntimeEnvironment.getApplication())
                .deviceInfo(new FonProvider.DummyDeviceInfo())
                .auth(new AuthHandle.RedDefault())
                .signer(new FonProvider.SignSHA512())
                .build();
        red.prepare(config).blockingGet();

        assertTrue(red.auth().signIn(String.valueOf(CLIENT_ID), PASSWORD).blockingGet().isSessionCreated());
        String body = backend.received("/session/loginById").get(0);
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        assertEquals(hmac(sha512Hex(PASSWORD), unsigned(body, json)), json.get("sign").getAsString());
    }

    @Test
    public void aSignMadeWithAnotherPasswordIsRefusedAndNothingIsKept() {
        AuthInfo refused = provider.auth().signIn(String.valueOf(CLIENT_ID), "000000").blockingGet();

        assertEquals(8, refused.getErrorCode());
        assertFalse(refused.isSessionCreated());
        assertFalse(provider.auth().isSignedIn());
    }

    private static String unsigned(String body, JsonObject json) {
        return body.replace("\"sign\":\"" + json.get("sign").getAsString() + "\"", "\"sign\":\"secret password\"");
    }

    private static String hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA512");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
        return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String sha512Hex(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
