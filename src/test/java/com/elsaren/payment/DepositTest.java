package com.elsaren.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.backend.Accounts;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.activity.PaymentActivity;
import com.elsaren.ui.activity.WebActivity;
import com.elsaren.ui.fragment.ClientOperationsFragment;
import com.elsaren.ui.fragment.PageableOperatorsFragment;
import com.elsaren.ui.fragment.PaymentFormFragment;
import com.elsaren.ui.view.MainMenu;
import com.elsaren.ui.view.input.AbstractFormInputView;
import com.elsaren.ui.view.input.FormInputCaptcha;
import com.elsaren.util.CurrencyUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 31: a deposit from the payment menu of the profile (LineActivity) through PaymentActivity:
 * an operator's form straight away, or the list of all operators first; the amount checked against
 * the operator's limits (at the server's rates for another currency), the captcha, the server's
 * field errors, and external forms, which open in WebActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DepositTest {

    private TestBackend test;
    private LineActivity line;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
        test.signIn();
        line = Robolectric.buildActivity(LineActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        test.stop();
    }

    @Test
    public void aDepositThroughAnOperatorsFormRaisesTheBalance() {
        PaymentActivity payment = openFromMenu("Bank card");
        Fragment form = shownForm(payment);

        type(form, "amount", "500");
        type(form, "cardNumber", "4111 1111 1111 1111");
        submit(form);

        TestBackend.idleUntil(() -> dialogSays("The payment is done"));
        assertEquals(10500, test.backend.accounts().balance(Accounts.DEFAULT_CLIENT_ID), 0.001);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestBackend.idleUntil(payment::isFinishing);
    }

    @Test
    public void theTypedFormOutlivesARotation() {
        ActivityController<PaymentActivity> payment = open("Bank card");
        type(shownForm(payment.get()), "amount", "500");

        payment.recreate();

        assertEquals("500", ((EditText) field(shownForm(payment.get()), "amount")).getText().toString());
    }

    @Test
    public void anAmountOutsideTheOperatorsLimitsIsRefusedBeforeAnyCall() {
        Fragment form = shownForm(openFromMenu("Bank card"));

        type(form, "amount", "50");
        type(form, "cardNumber", "4111 1111 1111 1111");
        submit(form);

        assertTrue(dialogSays("The amount must be from " + CurrencyUtils.format(100, "RUB") + " to "
                + CurrencyUtils.format(100000, "RUB")));
        assertEquals(0, test.backend.received("/api/v3/ps/pay/card").size());
    }

    @Test
    public void theServersFieldErrorsAreShownAndNothingIsPaid() {
        Fragment form = shownForm(openFromMenu("Bank card"));

        type(form, "amount", "500");
        type(form, "cardNumber", "4111");
        submit(form);

        TestBackend.idleUntil(() -> dialogSays("Card number: Check the number"));
        assertEquals(10000, test.backend.accounts().balance(Accounts.DEFAULT_CLIENT_ID), 0.001);
    }

    @Test
    public void allPaymentMethodsListTheOperatorsAndOpenTheChosenOnesForm() {
        PaymentActivity payment = openFromMenu("All payment methods");
        TestBackend.idleUntil(() -> container(payment) instanceof PageableOperatorsFragment);
        View operators = container(payment).getView();
        TestBackend.idleUntil(() -> TestBackend.find(operators, "E-wallet", false) != null);
        assertNotNull(TestBackend.find(operators, "Bank card", false));
        assertNotNull(TestBackend.find(operators, "Internet bank", false));

        ((View) TestBackend.find(operators, "E-wallet", false).getParent()).performClick();

        Fragment form = shownForm(payment);
        assertNotNull(field(form, "currency"));
        assertNotNull(field(form, "phone"));
    }

    @Test
    public void theWalletsFormLoadsItsCaptchaAndChecksAnotherCurrencyAtTheServersRates() {
        Fragment form = shownForm(openFromMenu("E-wallet"));
        FormInputCaptcha captcha = (FormInputCaptcha) field(form, "captcha");
        TestBackend.idleUntil(() -> captcha.getImage().getDrawable() != null);

        // USD picked: the limits (in roubles) are converted at the server's rates
        field(form, "currency").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        TestBackend.idleUntil(() -> !test.backend.received("/api/v3/currency/ratesToRub").isEmpty());
        EditText amount = (EditText) field(form, "amount");
        TestBackend.idleUntil(() -> amount.getHint() != null && amount.getHint().toString().equals("From "
                + CurrencyUtils.format(100 / 90.5, "USD") + " to " + CurrencyUtils.format(100000 / 90.5, "USD")));
        type(form, "phone", "9001234567");
        type(form, "captcha", "x7k2");

        type(form, "amount", "1");
        submit(form);
        assertTrue(dialogSays("The amount must be from"));
        assertEquals(0, test.backend.received("/api/v3/ps/pay/wallet").size());
        ShadowDialog.getLatestDialog().dismiss();

        type(form, "amount", "2");
        submit(form);
        TestBackend.idleUntil(() -> dialogSays("The payment is done"));
        assertEquals(10000 + 181, test.backend.accounts().balance(Accounts.DEFAULT_CLIENT_ID), 0.001);
    }

    @Test
    public void anExternalFormOpensInTheWebScreen() {
        PaymentActivity payment = openFromMenu("Internet bank");
        Fragment form = shownForm(payment);

        type(form, "amount", "300");
        submit(form);

        Intent web = shadowOf(payment).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("Url");
        assertTrue(url, url.startsWith(test.backend.baseUrl() + "/api/v3/ps/pay/bank?") && url.contains("amount=300"));
        assertTrue(payment.isFinishing());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Opens the profile from the drawer's header, which shows the payment menu, waits for the
     * payment methods and taps the menu's button with the label.
     */
    private PaymentActivity openFromMenu(String label) {
        return open(label).get();
    }

    private ActivityController<PaymentActivity> open(String label) {
        ((MainMenu) line.findViewById(R.id.main_menu)).getChildAt(0).performClick();
        TestBackend.idleUntil(() -> line.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ClientOperationsFragment);
        FloatingActionMenu menu = line.findViewById(R.id.fab_payment_menu);
        TestBackend.idleUntil(() -> button(menu, label) != null);

        button(menu, label).performClick();

        Intent intent = shadowOf(line).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup();
    }

    private static FloatingActionButton button(FloatingActionMenu menu, String label) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && label.equals(((FloatingActionButton) child).getLabelText())) {
                return (FloatingActionButton) child;
            }
        }
        return null;
    }

    private static Fragment container(PaymentActivity payment) {
        return payment.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static Fragment shownForm(PaymentActivity payment) {
        TestBackend.idleUntil(() -> container(payment) instanceof PaymentFormFragment);
        return container(payment);
    }

    private static View field(Fragment form, String name) {
        return ((ViewGroup) form.getView().findViewById(R.id.form_container)).findViewWithTag(name);
    }

    private static void type(Fragment form, String name, String text) {
        View field = field(form, name);
        if (field instanceof AbstractFormInputView) {
            ((AbstractFormInputView) field).setText(text);
        } else {
            ((EditText) field).setText(text);
        }
    }

    private static void submit(Fragment form) {
        // the button takes one click a frame
        ShadowLooper.idleMainLooper();
        form.getView().findViewById(R.id.submit_button).performClick();
    }

    private static boolean dialogSays(String start) {
        Dialog dialog = ShadowDialog.getLatestDialog();

        return dialog instanceof MaterialDialog && dialog.isShowing()
                && ((MaterialDialog) dialog).getContentView().getText().toString().startsWith(start);
    }
}
