package com.meldalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.meldalor.sdk.customer_support.model.Ticket;
import com.meldalor.sdk.customer_support.model.TicketStatus;
import com.meldalor.sdk.exception.NoPushTokenException;
import com.meldalor.sdk.features.combo_constructor.model.ComboEventInfo;
import com.meldalor.sdk.features.combo_constructor.response.ComboConstructorResponse;
import com.meldalor.sdk.features.coupon_sell.CouponSellMessage;
import com.meldalor.sdk.features.coupon_sell.response.CalculateConditionsResponse;
import com.meldalor.sdk.form.model.Form;
import com.meldalor.sdk.history.model.ExtendedCouponInfo;
import com.meldalor.sdk.history.response.HistoryItemDetailsResponse;
import com.meldalor.sdk.history.response.HistoryResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.CompositeDisposable;

/** Job 46: history, coupon selling, deposits, support tickets, push subscriptions and features. */
public class MoneyAndSupportTest extends ProviderTestBase {

    private String placeBet() {
        signIn();
        provider.bet().place(singleBet(1101, 100)).blockingLast();
        return String.valueOf(backend.bets().coupons(CLIENT_ID).get(0));
    }

    @Test
    public void historyListsAPlacedBetWithItsDetails() {
        String marker = placeBet();

        HistoryResponse.Operation operation = provider.history().operations().blockingFirst().get(0);
        HistoryItemDetailsResponse details = provider.history().details(operation).blockingGet();

        assertEquals(marker, operation.getMarker());
        assertTrue(operation.isBet());
        assertEquals(marker, details.getRegId());
        assertEquals(100, details.getSum(), 0.001);
        assertEquals(marker, provider.history().uncalculatedCoupons().blockingGet().getCoupons().get(0).getMarker());
    }

    @Test
    public void historyManagerTellsAnEventsWatcherOfItsCouponsAndSellConditions() throws Exception {
        String marker = placeBet();
        HistoryManager manager = new HistoryManager(provider);
        final List<ExtendedCouponInfo> updated = new ArrayList<>();
        manager.registerEventWatcher(1101, new HistoryManager.EventWatcher() {
            @Override
            public void onCouponDataUpdated(long eventId, List<ExtendedCouponInfo> updatedCoupons) {
            }

            @Override
            public void onCouponSellConditionsUpdated(long eventId, List<ExtendedCouponInfo> updatedCoupons) {
                updated.addAll(updatedCoupons);
            }
        });

        manager.updateNow();

        idleMainLooperUntil(() -> !updated.isEmpty());
        assertEquals(marker, updated.get(0).getMarker());
        assertTrue(updated.get(0).getSellCondition().isSellable());
        assertEquals(90, updated.get(0).getSellCondition().getPrice(), 0.001);
        assertSame(updated.get(0), manager.getCouponInfoByMarker(marker));
    }

    @Test
    public void sellsAPlacedCouponAtTheOfferedPrice() {
        placeBet();
        CalculateConditionsResponse.Condition condition =
                provider.features().couponSell().conditions(null).blockingGet().getConditions().get(0);

        CouponSellMessage last = provider.features().couponSell()
                .sellCompletely(Long.parseLong(condition.getMarker()), condition.getPrice(), null).blockingLast();

        assertEquals(CouponSellMessage.Subject.SUCCESS, last.getSubject());
        assertEquals(9900 + 90, backend.accounts().balance(CLIENT_ID), 0.001);
    }

    @Test
    public void aSellAnsweredWithNeitherOutcomeNorDelayEndsAsUnknown() {
        placeBet();
        CalculateConditionsResponse.Condition condition =
                provider.features().couponSell().conditions(null).blockingGet().getConditions().get(0);
        backend.accounts().expireSessions();

        CouponSellMessage last = provider.features().couponSell()
                .sellCompletely(Long.parseLong(condition.getMarker()), condition.getPrice(), null)
                .timeout(10, TimeUnit.SECONDS).blockingLast();

        assertEquals(CouponSellMessage.Subject.RESULT_UNKNOWN, last.getSubject());
    }

    @Test
    public void depositsThroughAFacilitysForm() {
        signIn();
        Form form = provider.deposit().facilities().blockingGet().getItems().get(0).getItems().get(0).getForm();
        Map<String, Object> values = new HashMap<>();
        values.put("amount", 500);
        values.put("cardNumber", "4111111111111111");

        assertEquals(0, provider.deposit().submit(form, values).blockingGet().getErrorCode());
        assertEquals(10500, backend.accounts().balance(CLIENT_ID), 0.001);
        assertNotNull(provider.deposit().captcha().blockingGet());
    }

    @Test
    public void opensCommentsAndClosesASupportTicket() {
        signIn();
        CustomerSupportHandle support = provider.customerSupport(CustomerSupportHandle.GENERAL);
        assertEquals("My account", support.themes().blockingGet().getTypes().get(0).getName());
        Map<String, Object> values = new HashMap<>();
        values.put("theme", "account");
        values.put("message", "Where is my bet?");

        long ticketId = support.submit(null, values).blockingGet().getContent().getTicketId();
        assertEquals(ticketId, support.tickets().blockingFirst().get(0).getId());
        assertEquals(0, support.ticketComment(ticketId, "Any news?").blockingGet().getErrorCode());
        Ticket ticket = support.ticketDetails(ticketId).blockingGet().getTicket();
        assertEquals("Any news?", ticket.getComments().get(0).getMessage());
        support.ticketClose(ticketId).blockingGet();

        assertEquals(TicketStatus.CLOSED.getJsonValue(), support.ticketDetails(ticketId).blockingGet().getTicket().getStatus());
    }

    @Test
    public void aSubjectCatalogWithoutAFormHasNoAlerts() {
        signIn();
        // the catalog's root item lists the subjects and holds no form
        assertTrue(provider.customerSupport(CustomerSupportHandle.GENERAL).themes().blockingGet().getTopAlerts().isEmpty());
    }

    @Test
    public void subscribingWithoutAPushTokenEndsInAnError() {
        // the app's provider has no push token
        assertTrue(errorOf(provider.subscription().subscribeToEvent(1101, false)) instanceof NoPushTokenException);
    }

    @Test
    @Config(qualifiers = "ar")
    public void loadsATicketWhereTheLocaleWritesOtherDigits() {
        signIn();
        CustomerSupportHandle support = provider.customerSupport(CustomerSupportHandle.GENERAL);
        Map<String, Object> values = new HashMap<>();
        values.put("theme", "account");
        values.put("message", "Where is my bet?");
        long ticketId = support.submit(null, values).blockingGet().getContent().getTicketId();

        assertEquals(ticketId, support.ticketDetails(ticketId).blockingGet().getTicket().getId());
    }

    @Test
    public void registersThePushTokenAndSubscribesToAnEvent() {
        // The app's provider has no push token (the app registers push through its own requests),
        // so this provider is built as the app builds its own, with a device that has a token.
        FonProvider withToken = new FonProvider.Builder()
                .context(RuntimeEnvironment.getApplication())
                .deviceInfo(new FonProvider.DummyDeviceInfo() {
                    @Override
                    public String pushToken() {
                        return "push-token-1";
                    }
                })
                .auth(new AuthHandle.BlueDefault())
                .signer(new FonProvider.SignIdentity())
                .build();
        withToken.prepare(config).blockingGet();
        withToken.auth().signIn(String.valueOf(CLIENT_ID), PASSWORD).blockingGet();

        withToken.subscription().register().blockingGet();
        withToken.subscription().subscribeToEvent(1101, false).blockingGet();

        assertEquals("push-token-1", backend.support().pushToken(CLIENT_ID));
        assertEquals(1, backend.support().subscriptions().size());
        withToken.subscription().unsubscribeFromEvent(1101).blockingGet();
        assertTrue(backend.support().subscriptions().isEmpty());
    }

    @Test
    public void broadcastingAndComboConstructorFeatures() {
        signIn();
        String stream = provider.features().broadcasting().url(new CompositeDisposable(), 1001, 2).blockingGet().toString();
        assertEquals(backend.baseUrl() + "/media/1001/2.m3u8", stream);

        FeaturesHandle.ComboConstructorHandle combo = provider.features().comboConstructor();
        List<ComboConstructorResponse.ComboEvent> generated = combo.generate(3.0, null, null, null, null).blockingGet().getEvents();
        assertFalse(generated.isEmpty());
        List<ComboEventInfo> first = ComboEventInfo.fromComboEvents(generated.subList(0, 1));
        List<ComboConstructorResponse.ComboEvent> completed =
                combo.complete(6.0, null, null, null, first, null, null).blockingGet().getEvents();
        // the express is completed around the event kept from the first one
        assertTrue(completed.size() > 1);
        assertEquals(generated.get(0).getEventName(), completed.get(0).getEventName());
    }
}
