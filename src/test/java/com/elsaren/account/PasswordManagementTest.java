package com.elsaren.account;

import static com.elsaren.account.Screens.awaitDialog;
import static com.elsaren.account.Screens.awaitScreen;
import static com.elsaren.account.Screens.click;
import static com.elsaren.account.Screens.dialogText;
import static com.elsaren.account.Screens.dismissDialog;
import static com.elsaren.account.Screens.error;
import static com.elsaren.account.Screens.field;
import static com.elsaren.account.Screens.openLine;
import static com.elsaren.account.Screens.type;
import static com.elsaren.account.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.backend.Accounts;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.fragment.ClientOperationsFragment;
import com.elsaren.ui.fragment.PasswordManagementFragment;
import com.elsaren.ui.fragment.SignInFragment;
import com.elsaren.util.FlavorHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Job 29: the sign-in screen's "forgot your password" opens PasswordManagementFragment.forRestore(),
 * whose form gives the account a new password that then signs in; the change form
 * (FlavorHelper.getPasswordChangeFragment(), which the tablet profile opens) shows the field the
 * stand-in rejects, and a change signs the client out and opens sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordManagementTest {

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
    public void restoreFromSignInGivesAPasswordThatSignsIn() {
        LineActivity line = openLine();
        SignInFragment signIn = SignInTest.openSignIn(line);

        click(view(signIn, R.id.password_restore));
        PasswordManagementFragment restore = awaitForm(line);
        type(field(restore, "clientId"), String.valueOf(Accounts.DEFAULT_CLIENT_ID));
        type(field(restore, "phone"), "79001234567");
        type(field(restore, "captcha"), "x7k2");
        click(view(restore, R.id.submit_button));

        awaitDialog();
        Matcher issued = Pattern.compile("The new password of account (\\d+) is (\\d+)").matcher(dialogText());
        assertTrue(dialogText(), issued.matches());
        assertEquals(test.backend.accounts().password(Accounts.DEFAULT_CLIENT_ID), issued.group(2));
        dismissDialog();
        assertTrue(Screens.screen(line) instanceof SignInFragment);

        SignInTest.signIn(signIn, issued.group(1), issued.group(2));
        awaitScreen(line, ClientOperationsFragment.class);
    }

    @Test
    public void changeSignsOutAndTheNewPasswordSignsIn() throws Exception {
        test.signIn();
        LineActivity line = openLine();
        // the phone hosts the change form as the sign-in screen hosts the restore form
        line.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, FlavorHelper.getPasswordChangeFragment()).addToBackStack(null).commit();
        PasswordManagementFragment change = awaitForm(line);
        // the account is the signed-in one and cannot be edited
        assertFalse(field(change, "clientId").isEnabled());
        assertEquals(String.valueOf(Accounts.DEFAULT_CLIENT_ID), field(change, "clientId").getText().toString());

        type(field(change, "password"), "not the password");
        type(field(change, "newPassword"), "better secret");
        click(view(change, R.id.submit_button));
        awaitDialog();
        assertEquals("Wrong password", error(field(change, "password")));
        dismissDialog();

        type(field(change, "password"), Accounts.DEFAULT_PASSWORD);
        click(view(change, R.id.submit_button));
        TestBackend.idleUntil(() -> "Password changed\n".equals(dialogText()));
        assertNull(MeldalorApplication.getAuthManager().getAuth());
        dismissDialog();

        SignInTest.signIn(awaitScreen(line, SignInFragment.class), String.valueOf(Accounts.DEFAULT_CLIENT_ID), "better secret");
        awaitScreen(line, ClientOperationsFragment.class);
    }

    private static PasswordManagementFragment awaitForm(LineActivity line) {
        PasswordManagementFragment form = awaitScreen(line, PasswordManagementFragment.class);
        TestBackend.idleUntil(() -> view(form, R.id.form_scroller).getVisibility() == View.VISIBLE);
        return form;
    }
}
