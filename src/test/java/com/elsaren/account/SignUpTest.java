package com.elsaren.account;

import static com.elsaren.account.Screens.awaitDialog;
import static com.elsaren.account.Screens.awaitScreen;
import static com.elsaren.account.Screens.click;
import static com.elsaren.account.Screens.dialogText;
import static com.elsaren.account.Screens.drawer;
import static com.elsaren.account.Screens.error;
import static com.elsaren.account.Screens.field;
import static com.elsaren.account.Screens.openLine;
import static com.elsaren.account.Screens.type;
import static com.elsaren.account.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.model.profile.Auth;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.fragment.SignUpFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Job 28: the drawer's registration item opens SignUpFragment, which builds the form the stand-in
 * describes (FormManager: phone, e-mail, a check box and a captcha), sends it, shows the field the
 * stand-in rejects, or shows the issued login and password and signs in with them.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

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
    public void signUpShowsTheIssuedLoginAndSignsIn() {
        LineActivity line = openLine();
        SignUpFragment signUp = openSignUp(line);

        fillAndSend(signUp, "+7 900 555-01-01", "new@example.com");

        awaitDialog();
        Matcher issued = Pattern.compile("Your login: (\\d+)\\nYour password: (\\S+)").matcher(dialogText());
        assertTrue(dialogText(), issued.matches());
        long clientId = Long.parseLong(issued.group(1));
        assertEquals(issued.group(2), test.backend.accounts().password(clientId));
        TestBackend.idleUntil(() -> {
            Auth auth = MeldalorApplication.getAuthManager().getAuth();
            return auth != null && auth.getClientCode() == clientId;
        });
        TextView name = drawer(line).findViewById(R.id.name);
        TestBackend.idleUntil(() -> ("Client " + clientId).equals(name.getText().toString()));
    }

    @Test
    public void fieldTheStandInRejectsShowsItsMessage() {
        SignUpFragment signUp = openSignUp(openLine());

        // the stand-in's default client has this phone already
        fillAndSend(signUp, "79001234567", "other@example.com");

        awaitDialog();
        assertEquals("This phone is already registered\n", dialogText());
        assertEquals("This phone is already registered", error(field(signUp, "phone")));
        assertNull(error(field(signUp, "email")));
        assertNull(MeldalorApplication.getAuthManager().getAuth());
        // the used captcha is replaced
        TestBackend.idleUntil(() -> test.backend.received("/api/reg/image").size() == 2);
    }

    private static SignUpFragment openSignUp(LineActivity line) {
        click(drawer(line).findViewById(R.id.registration));
        SignUpFragment signUp = awaitScreen(line, SignUpFragment.class);
        TestBackend.idleUntil(() -> view(signUp, R.id.form_scroller).getVisibility() == View.VISIBLE
                && view(field(signUp, "captcha"), R.id.captcha_image).getVisibility() == View.VISIBLE);
        return signUp;
    }

    private static void fillAndSend(SignUpFragment signUp, String phone, String email) {
        type(field(signUp, "phone"), phone);
        type(field(signUp, "email"), email);
        ((SwitchCompat) view(signUp, R.id.form_container).findViewWithTag("agree")).setChecked(true);
        type(field(signUp, "captcha"), "x7k2");
        click(view(signUp, R.id.auth_button));
    }
}
