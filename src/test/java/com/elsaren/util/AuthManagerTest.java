package com.elsaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elsaren.MeldalorApplication;
import com.elsaren.TestBackend;
import com.elsaren.backend.Accounts;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.util.push.TokenRegistrationService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Job 27 and job 1: the sign-in on the JS agent (a body signed by BaseSignedRequestBody), the
 * session AuthManager keeps, logout, and the process start that logs out unless the session is
 * retained.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {

    private TestBackend test;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
    }

    @After
    public void tearDown() {
        test.stop();
    }

    @Test
    public void signInIsSignedWithThePasswordAndKeptUntilLogout() throws Exception {
        SessionLoginResponse session = test.signIn();

        // the body sent: a 48-char random and the HMAC-SHA512 of its JSON (sign as placeholder), keyed with the password
        String sent = test.backend.received("/session/login").get(0);
        JsonObject body = JsonParser.parseString(sent).getAsJsonObject();
        String sign = body.get("sign").getAsString();
        assertEquals(48, body.get("random").getAsString().length());
        String plain = sent.replace("\"sign\":\"" + sign + "\"", "\"sign\":\"secret password\"");
        assertEquals(hmacSha512Hex(Accounts.DEFAULT_PASSWORD, plain), sign);

        AuthManager authManager = MeldalorApplication.getAuthManager();
        assertEquals(Accounts.DEFAULT_CLIENT_ID, authManager.getAuth().getClientCode());
        assertNotNull(session.getFsid());
        assertEquals(session.getFsid(), authManager.getFsid());
        assertEquals(10000, authManager.getBalance(), 0.001);

        authManager.logout();
        assertNull(authManager.getAuth());
        assertEquals(0, authManager.getBalance(), 0);
        assertNull(authManager.getMinBet());
    }

    @Test
    public void aSessionWithoutCurrencyInfoIsKept() {
        SessionLoginResponse session = new Gson().fromJson(
                "{\"result\":\"session info\",\"fsid\":\"f1\",\"saldo\":250,\"registration\":{\"name\":\"Ann\"}}",
                SessionLoginResponse.class);
        AuthManager authManager = MeldalorApplication.getAuthManager();
        authManager.saveSessionResponse(session);
        assertEquals("f1", authManager.getFsid());
        assertEquals(250, authManager.getBalance(), 0.001);
    }

    @Test
    public void processStartLogsOutUnlessTheSessionIsRetained() throws Exception {
        test.signIn();
        MeldalorApplication.getAuthManager().setRetainSession(true);
        restartProcess();
        assertNotNull(MeldalorApplication.getAuthManager().getAuth());
        assertTrue(pushTokenRegistrationStarted());

        MeldalorApplication.getAuthManager().setRetainSession(false);
        restartProcess();
        assertNull(MeldalorApplication.getAuthManager().getAuth());
    }

    private static void restartProcess() {
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static boolean pushTokenRegistrationStarted() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (TokenRegistrationService.class.getName().equals(started.getComponent().getClassName())) return true;
        }
        return false;
    }

    private static String hmacSha512Hex(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA512");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
