package com.meldalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elsaren.backend.StandInBackend;
import com.elsaren.model.core.BetChangeSettings;
import com.meldalor.sdk.auth.response.AuthInfo;
import com.meldalor.sdk.bet.BetPlaceMessage;
import com.meldalor.sdk.bet.model.Coupon;
import com.meldalor.sdk.config.Config;
import com.meldalor.sdk.exception.CurrencyNotFound;
import com.meldalor.sdk.flavor_specific.red.registration.ProcessState;
import com.meldalor.sdk.flavor_specific.red.registration.callback.ProcessFlowCallback;
import com.meldalor.sdk.flavor_specific.red.registration.callback.StateCallback;
import com.meldalor.sdk.flavor_specific.red.registration.model.pwd_change.CreateProcessPwdChange;
import com.meldalor.sdk.flavor_specific.red.registration.model.pwd_restore.CreateProcessWithCaptchaPwdRestore;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_common.SendSmsCode;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_common.SetPassword;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_v1.CreateProcessRegViaQiwi;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_v1.CreateProcessWithCaptchaRegViaQiwi;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_v1.SendPassport;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_v2.CreateProcessRegViaMeldalorCard;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_v2.CreateProcessWithCaptchaViaMeldalorCard;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_v2.SendPhoneNumber;
import com.meldalor.sdk.superexpress.response.SuperexpressResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.w3c.dom.Element;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Job 47: the blue and red account forms and processes, generic calls, the currency converter and local(). */
public class FlavorAndUtilityTest extends ProviderTestBase {

    private static final Currency USD = Currency.getInstance("USD");
    private static final Currency RUB = Currency.getInstance("RUB");

    @Test
    public void blueFormsRegisterAnAccountAndChangeItsPassword() {
        AbstractBluePasswordManagementHandle registration = provider.flavorSpecific().blue().registration();
        String sid = registration.form().blockingGet().getSid();
        assertNotNull(registration.captcha(sid).blockingGet());
        Map<String, Object> values = new HashMap<>();
        values.put("phone", "79005550101");
        values.put("email", "new@example.com");
        values.put("agree", "true");
        values.put("captcha", "12345");

        assertEquals(0, registration.submit(sid, values).timeout(10, TimeUnit.SECONDS).blockingGet().getErrorCode());
        long clientId = CLIENT_ID + 1;
        String issued = backend.accounts().password(clientId);

        AbstractBluePasswordManagementHandle change = provider.flavorSpecific().blue().passwordChange();
        Map<String, Object> passwords = new HashMap<>();
        passwords.put("clientId", clientId);
        passwords.put("password", issued);
        passwords.put("newPassword", "654321");
        change.submit(change.form().blockingGet().getSid(), passwords).timeout(10, TimeUnit.SECONDS).blockingGet();

        assertTrue(signIn(clientId, "654321").isSessionCreated());
    }

    @Test
    public void redRegistrationByCardRunsItsProcessToCompletion() throws Exception {
        final String phone = "79005550202";
        final List<ProcessState> finished = new ArrayList<>();
        RedPasswordManagementHandle registration = provider.flavorSpecific().red()
                .registrationViaMeldalorCard(new FlowCallback(finished) {
                    @Override
                    public void createProcessRegViaMeldalorCard(StateCallback<CreateProcessRegViaMeldalorCard> callback) {
                        callback.requestNext(new CreateProcessRegViaMeldalorCard("6001234567890123", "4510123456", 0L));
                    }

                    @Override
                    public void sendPhoneNumber(StateCallback<SendPhoneNumber> callback) {
                        callback.requestNext(new SendPhoneNumber(phone));
                    }

                    @Override
                    public void sendSmsCode(StateCallback<SendSmsCode> callback) {
                        callback.requestNext(new SendSmsCode(backend.accounts().smsCode(phone)));
                    }

                    @Override
                    public void setPassword(StateCallback<SetPassword> callback) {
                        callback.requestNext(new SetPassword("secret77"));
                    }
                });
        registration.start();

        registration.startNewProcess();

        idleMainLooperUntil(() -> !finished.isEmpty());
        registration.stop();
        ProcessState state = finished.get(0);
        assertEquals("completed", state.getProcessState());
        assertEquals(phone, state.getAccount().getPhone());
        assertTrue(signIn(state.getAccount().getId(), "secret77").isSessionCreated());
    }

    @Test
    public void genericCallsReadJsonXmlAndTypedAnswers() throws Exception {
        GenericHandle generic = provider.generic();
        String base = backend.baseUrl();

        JSONObject update = generic.GET_JSON(base + StandInBackend.UPDATE_PATH).blockingGet();
        Element token = (Element) generic.GET_XML(base + "/stream/1001/2").blockingGet()
                .getElementsByTagName("token").item(0);
        SuperexpressResponse toto = generic.GET(base + "/toto/current/ru", SuperexpressResponse.class).blockingGet();
        AuthInfo unsigned = generic.POST(base + "/session/login", "{\"clientId\":" + CLIENT_ID + "}", AuthInfo.class).blockingGet();

        assertEquals(469, update.getInt("version"));
        assertEquals("0", token.getAttribute("status"));
        assertEquals(501, toto.getTotoId());
        assertEquals(8, unsigned.getErrorCode());
    }

    @Test
    public void currencyConverterConvertsWithTheServersRates() {
        BigDecimal rubles = provider.utility().currencyConverter().convert(new BigDecimal(100), USD, RUB).blockingGet();

        assertEquals(0, new BigDecimal("9050").compareTo(rubles));
    }

    @Test
    public void currencyConverterKeepsTheDecimalsOfTheDestination() {
        // 100 / 90.5 = 1.10..., floored at USD's scale of 1
        BigDecimal dollars = provider.utility().currencyConverter().convert(new BigDecimal(100), RUB, USD).blockingGet();

        assertEquals(new BigDecimal("1.1"), dollars);
    }

    @Test
    public void currencyConverterFallsBackToCachedRatesOnlyWhenAllowed() {
        provider.utility().currencyConverter().convert(BigDecimal.ONE, USD, RUB).blockingGet();
        backend.setFailure(StandInBackend.Failure.HTTP_500);

        BigDecimal cached = provider.utility().currencyConverter(0, true).convert(new BigDecimal(2), USD, RUB).blockingGet();

        assertEquals(0, new BigDecimal("181").compareTo(cached));
        assertNotNull(errorOf(provider.utility().currencyConverter(0, false).convert(BigDecimal.ONE, USD, RUB)));
        assertTrue(errorOf(provider.utility().currencyConverter().convert(BigDecimal.ONE, Currency.getInstance("JPY"), RUB))
                instanceof CurrencyNotFound);
    }

    @Test
    public void localBetChangeSettingsDecideWhetherAMovedQuoteIsTaken() {
        signIn();
        Coupon refused = singleBet(1101, 100);
        Coupon accepted = singleBet(1101, 100);
        int factorId = accepted.getBets().get(0).getBet().getQuote().getId();
        backend.line().setQuote(1101, factorId, backend.line().quote(1101, factorId) - 0.2);

        BetPlaceMessage byDefault = provider.bet().place(refused).blockingLast();
        BetChangeSettings anyChange = BetChangeSettings.getDefault();
        anyChange.setApplyChangesType(BetChangeSettings.ApplyChangesType.ALL);
        provider.local().saveBetChangeSettings(anyChange);
        BetPlaceMessage withAnyChange = provider.bet().place(accepted).blockingLast();

        assertEquals(BetPlaceMessage.Subject.ERROR, byDefault.getSubject());
        assertEquals(BetPlaceMessage.Subject.SUCCESS, withAnyChange.getSubject());
        assertTrue(provider.local().lastBetPlaced() > 0);
    }

    @Test
    public void localReadsTheConfigTheAppStores() throws Exception {
        Config stored = provider.local().decryptConfig(backend.encryptedConfig(), CONFIG_KEY);
        Config again = provider.local().decryptConfig(provider.local().encryptConfig(stored, CONFIG_KEY), CONFIG_KEY);

        assertEquals(config.getServers().keySet(), stored.getServers().keySet());
        assertEquals(stored.getConfigUrls(), again.getConfigUrls());
    }

    /** A flow that records how each process ends; the steps a test drives are overridden. */
    private abstract static class FlowCallback implements ProcessFlowCallback {
        private final List<ProcessState> finished;

        FlowCallback(List<ProcessState> finished) {
            this.finished = finished;
        }

        @Override public void onProcessing(ProcessState currentState) { }
        @Override public void onComplete(ProcessState finishState) { finished.add(finishState); }
        @Override public void onError(ProcessState finishState) { finished.add(finishState); }
        @Override public void onRejected(ProcessState finishState) { finished.add(finishState); }
        @Override public void onCancelled(ProcessState finishState) { finished.add(finishState); }
        @Override public void onFailure(Throwable throwable) { throw new AssertionError(throwable); }
        @Override public void createProcessRegViaMeldalorCard(StateCallback<CreateProcessRegViaMeldalorCard> callback) { }
        @Override public void createProcessWithCaptchaRegViaMeldalorCard(StateCallback<CreateProcessWithCaptchaViaMeldalorCard> callback,
                RedPasswordManagementHandle.CaptchaFetcher captchaFetcher) { }
        @Override public void sendPhoneNumber(StateCallback<SendPhoneNumber> callback) { }
        @Override public void createProcessRegViaQiwi(StateCallback<CreateProcessRegViaQiwi> callback) { }
        @Override public void createProcessWithCaptchaRegViaQiwi(StateCallback<CreateProcessWithCaptchaRegViaQiwi> callback,
                RedPasswordManagementHandle.CaptchaFetcher captchaFetcher) { }
        @Override public void sendSmsCode(StateCallback<SendSmsCode> callback) { }
        @Override public void sendPassport(StateCallback<SendPassport> callback) { }
        @Override public void createProcessPwdChange(StateCallback<CreateProcessPwdChange> callback) { }
        @Override public void createProcessWithCaptchaPwdRestore(StateCallback<CreateProcessWithCaptchaPwdRestore> callback,
                RedPasswordManagementHandle.CaptchaFetcher captchaFetcher) { }
        @Override public void setPassword(StateCallback<SetPassword> callback) { }
    }
}
