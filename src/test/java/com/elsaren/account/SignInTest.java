package com.elsaren.account;

import static com.elsaren.account.Screens.awaitDialog;
import static com.elsaren.account.Screens.awaitScreen;
import static com.elsaren.account.Screens.click;
import static com.elsaren.account.Screens.dialogText;
import static com.elsaren.account.Screens.drawer;
import static com.elsaren.account.Screens.openLine;
import static com.elsaren.account.Screens.tapHeader;
import static com.elsaren.account.Screens.type;
import static com.elsaren.account.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.backend.Accounts;
import com.elsaren.backend.StandInBackend;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.fragment.ClientOperationsFragment;
import com.elsaren.ui.fragment.SignInFragment;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.push.TokenRegistrationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 27: the drawer's header opens SignInFragment, which signs in on the JS agent and goes on to
 * the profile; a wrong password and an empty account number leave the client signed out.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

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
    public void signInFromTheDrawerShowsTheNameAndBalance() {
        LineActivity line = openLine();
        SignInFragment signIn = openSignIn(line);

        signIn(signIn, String.valueOf(Accounts.DEFAULT_CLIENT_ID), Accounts.DEFAULT_PASSWORD);

        awaitScreen(line, ClientOperationsFragment.class);
        assertEquals(Accounts.DEFAULT_CLIENT_ID, MeldalorApplication.getAuthManager().getAuth().getClientCode());
        TextView name = drawer(line).findViewById(R.id.name);
        TextView balance = drawer(line).findViewById(R.id.balance);
        assertEquals("Client " + Accounts.DEFAULT_CLIENT_ID, name.getText().toString());
        assertEquals(CurrencyUtils.format(10000, "RUB").toString(), balance.getText().toString());
        // the push token is registered for the client
        assertEquals(Accounts.DEFAULT_CLIENT_ID, pushTokenRegisteredFor());
    }

    @Test
    public void theButtonIsEnabledOnceTheAccountNumberFollowsThePassword() {
        LineActivity line = openLine();
        SignInFragment signIn = openSignIn(line);

        type(view(signIn, R.id.password_input), Accounts.DEFAULT_PASSWORD);
        type(view(signIn, R.id.client_code_input), String.valueOf(Accounts.DEFAULT_CLIENT_ID));

        assertTrue(view(signIn, R.id.auth_button).isEnabled());
        click(view(signIn, R.id.auth_button));
        awaitScreen(line, ClientOperationsFragment.class);
    }

    @Test
    public void signInAskedForByAnotherScreenReturnsToIt() {
        // as QuotesBetFragment asks for it when a signed-out client places a bet
        Intent asked = new Intent(RuntimeEnvironment.getApplication(), LineActivity.class)
                .putExtra("DrawerItemClicked", R.id.header)
                .putExtra("AuthRequest", true);
        LineActivity line = Robolectric.buildActivity(LineActivity.class, asked).setup().get();
        SignInFragment signIn = awaitScreen(line, SignInFragment.class);

        signIn(signIn, String.valueOf(Accounts.DEFAULT_CLIENT_ID), Accounts.DEFAULT_PASSWORD);

        TestBackend.idleUntil(line::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(line).getResultCode());
        assertEquals(Accounts.DEFAULT_CLIENT_ID, MeldalorApplication.getAuthManager().getAuth().getClientCode());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysSignedOut() {
        LineActivity line = openLine();
        SignInFragment signIn = openSignIn(line);

        signIn(signIn, String.valueOf(Accounts.DEFAULT_CLIENT_ID), "not the password");

        awaitDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_WrongLoginOrPassword), dialogText());
        assertEquals(1, test.backend.received("/session/login").size());
        assertNull(MeldalorApplication.getAuthManager().getAuth());
        assertTrue(Screens.screen(line) instanceof SignInFragment);
    }

    @Test
    public void emptyAccountNumberIsRefusedBeforeAnyCall() {
        SignInFragment signIn = openSignIn(openLine());

        signIn(signIn, "", Accounts.DEFAULT_PASSWORD);

        assertEquals("Please fill in: Account number", ShadowToast.getTextOfLatestToast());
        assertTrue(test.backend.received("/session/login").isEmpty());
        assertNull(MeldalorApplication.getAuthManager().getAuth());
    }

    @Test
    public void aRetryOnTheNextHostSignsInTheAccountSubmitted() throws Exception {
        test.stop();
        test = TestBackend.start("localhost", "127.0.0.1");
        SignInFragment signIn = openSignIn(openLine());
        test.backend.setFailure("localhost", StandInBackend.Failure.CLOSE);

        signIn(signIn, String.valueOf(Accounts.DEFAULT_CLIENT_ID), Accounts.DEFAULT_PASSWORD);
        // the field is cleared while the first host fails
        type(view(signIn, R.id.client_code_input), "");

        TestBackend.idleUntil(() -> MeldalorApplication.getAuthManager().getAuth() != null);
        assertEquals(Accounts.DEFAULT_CLIENT_ID, MeldalorApplication.getAuthManager().getAuth().getClientCode());
    }

    private static long pushTokenRegisteredFor() {
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (TokenRegistrationService.class.getName().equals(started.getComponent().getClassName())
                    && started.getAction().endsWith(".REGISTER")) {
                return started.getLongExtra("com.elsaren.util.push.TokenRegistrationService.CLIENT_CODE", 0);
            }
        }
        return 0;
    }

    static SignInFragment openSignIn(LineActivity line) {
        tapHeader(line);
        return awaitScreen(line, SignInFragment.class);
    }

    static void signIn(SignInFragment signIn, String account, String password) {
        type(view(signIn, R.id.client_code_input), account);
        type(view(signIn, R.id.password_input), password);
        click(view(signIn, R.id.auth_button));
    }
}
