package com.elsaren.account;

import static com.elsaren.account.Screens.awaitScreen;
import static com.elsaren.account.Screens.click;
import static com.elsaren.account.Screens.drawer;
import static com.elsaren.account.Screens.openLine;
import static com.elsaren.account.Screens.tapHeader;
import static com.elsaren.account.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.TextView;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.backend.Accounts;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.fragment.ClientOperationsFragment;
import com.elsaren.ui.fragment.SignInFragment;
import com.elsaren.util.CurrencyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 27, session renewal: the app starts again with a retained session that the server has since
 * ended. The line's profile refresh (SessionInfoRequest) is answered "session expired";
 * AuthSessionUpdater signs in again and the refresh is retried, showing the current balance. When
 * the stored password no longer signs in, the session is logged out (SessionLogoutRequest) and
 * sign-in opens; a session saved less than auth_min_interval ago is not renewed. A request retried
 * after a renewal (the profile's balance refresh) carries the renewed session.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthSessionRenewalTest {

    private static final long HOUR = 3600000;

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
    public void expiredSessionIsRenewedAndTheBalanceRefreshed() throws Exception {
        restartWithExpiredSessionSavedAgo(HOUR);
        test.backend.accounts().setBalance(Accounts.DEFAULT_CLIENT_ID, 12345);

        LineActivity line = openLine();

        TextView balance = drawer(line).findViewById(R.id.balance);
        String refreshed = CurrencyUtils.format(12345, "RUB").toString();
        TestBackend.idleUntil(() -> refreshed.equals(balance.getText().toString()));
        assertEquals(2, test.backend.received("/session/login").size());
        assertEquals(2, test.backend.received("/session/info").size());
    }

    @Test
    public void failedRenewalLogsOutAndOpensSignIn() throws Exception {
        restartWithExpiredSessionSavedAgo(HOUR);
        test.backend.accounts().setPassword(Accounts.DEFAULT_CLIENT_ID, "changed elsewhere");

        LineActivity line = openLine();

        awaitScreen(line, SignInFragment.class);
        assertNull(MeldalorApplication.getAuthManager().getAuth());
        assertEquals(1, test.backend.received("/session/logout").size());
    }

    @Test
    public void sessionSavedMomentsAgoIsNotRenewed() throws Exception {
        restartWithExpiredSessionSavedAgo(0);

        openLine();

        TestBackend.idleUntil(() -> test.backend.received("/session/info").size() == 1);
        Screens.settle();
        assertEquals(1, test.backend.received("/session/login").size());
        assertNotNull(MeldalorApplication.getAuthManager().getAuth());
    }

    @Test
    public void aBalanceRefreshRetriedAfterRenewalCarriesTheNewSession() throws Exception {
        test.signIn();
        LineActivity line = openLine();
        tapHeader(line);
        ClientOperationsFragment profile = awaitScreen(line, ClientOperationsFragment.class);
        TestBackend.idleUntil(() -> !MeldalorApplication.isProfileRefreshRequired()
                && !test.backend.received("/session/client/lastOperations").isEmpty());
        test.backend.accounts().expireSessions();
        RuntimeEnvironment.getApplication().getSharedPreferences("MeldalorAuthSharedPreferences", Context.MODE_PRIVATE)
                .edit().putLong("MeldalorLastSaved", System.currentTimeMillis() - HOUR).commit();
        // saving the same credentials reloads the saved time
        MeldalorApplication.getAuthManager().saveCredentials(Accounts.DEFAULT_CLIENT_ID, Accounts.DEFAULT_PASSWORD);
        test.backend.accounts().setBalance(Accounts.DEFAULT_CLIENT_ID, 12345);

        click(view(profile, R.id.balance));

        TextView balance = view(profile, R.id.balance);
        String refreshed = CurrencyUtils.format(12345, "RUB").toString();
        TestBackend.idleUntil(() -> balance.isShown() && refreshed.equals(balance.getText().toString()));
    }

    /** Signs in, keeps the session (saved the given time ago), ends it at the server and starts the app again. */
    private void restartWithExpiredSessionSavedAgo(long age) throws Exception {
        test.signIn();
        MeldalorApplication.getAuthManager().setRetainSession(true);
        RuntimeEnvironment.getApplication().getSharedPreferences("MeldalorAuthSharedPreferences", Context.MODE_PRIVATE)
                .edit().putLong("MeldalorLastSaved", System.currentTimeMillis() - age).commit();
        test.backend.accounts().expireSessions();
        RuntimeEnvironment.getApplication().onCreate();
    }
}
