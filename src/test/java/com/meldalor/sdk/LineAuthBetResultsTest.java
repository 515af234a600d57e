package com.meldalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elsaren.MeldalorApplication;
import com.meldalor.sdk.auth.response.AuthInfo;
import com.meldalor.sdk.bet.BetPlaceMessage;
import com.meldalor.sdk.bet.model.Coupon;
import com.meldalor.sdk.exception.NoAuthorizationInfoException;
import com.meldalor.sdk.line.model.Discipline;
import com.meldalor.sdk.line.model.Event;
import com.meldalor.sdk.line.model.LineType;
import com.meldalor.sdk.line.model.Quote;
import com.meldalor.sdk.line.model.Tournament;
import com.meldalor.sdk.results.model.ExtendedResultEvent;
import com.meldalor.sdk.superexpress.model.SuperexpressCoupon;
import com.meldalor.sdk.superexpress.response.SuperexpressResponse;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.observers.BaseTestConsumer;
import io.reactivex.observers.TestObserver;

/** Job 45: the line, signing in and out, bets, the superexpress toto and results. */
public class LineAuthBetResultsTest extends ProviderTestBase {

    @Test
    public void lineLeadsFromDisciplinesToAnEventsQuotes() {
        LineMobileHandle line = provider.lineMobile();
        Discipline discipline = line.disciplines(LineType.UPCOMING).blockingGet().getDisciplines().get(0);
        List<Tournament> tournaments = line.tournaments(LineType.UPCOMING, Collections.singletonList(discipline.getId()))
                .blockingGet().getTournaments();
        for (Tournament tournament : tournaments) {
            assertEquals(discipline.getId(), tournament.getDisciplineId());
        }
        Event event = line.events(LineType.UPCOMING, Collections.singletonList(tournaments.get(0).getId()))
                .blockingGet().getEvents().get(0);
        Quote quote = line.quotes(LineType.UPCOMING, event.getId()).blockingGet().getSubcategories().get(0).getQuotes().get(0);

        assertEquals(backend.line().quote(event.getId(), quote.getId()), quote.getValue(), 0.001);
        assertFalse(line.announcement().blockingGet().getEvents().isEmpty());
    }

    @Test
    public void signsInReadsSessionAndProfileAndSignsOut() {
        AuthInfo signedIn = signIn();

        assertTrue(signedIn.isSessionCreated());
        assertEquals(CLIENT_ID, signedIn.getClientId());
        assertTrue(provider.auth().isSignedIn());
        assertEquals(10000, provider.auth().sessionInfo().blockingGet().getSaldo(), 0.001);
        assertEquals(String.valueOf(CLIENT_ID), provider.auth().profile().blockingGet().getProfile().getClientId());

        assertTrue(provider.auth().signOut().blockingGet().isSessionDestroyed());
        assertNull(MeldalorApplication.getAuthManager().getAuth());
    }

    @Test
    public void sessionInfoAfterSignOutEndsInAnError() {
        signIn();
        provider.auth().signOut().blockingGet();

        assertTrue(errorOf(provider.auth().sessionInfo()) instanceof NoAuthorizationInfoException);
    }

    @Test
    public void placesABetHeldByTheServerAsAFlowable() {
        signIn();
        Coupon coupon = singleBet(1101, 100);
        assertEquals(10, provider.bet().stakeLimits(coupon).blockingGet().getMin(), 0.001);
        backend.bets().setBetDelay(300);

        List<Integer> subjects = new ArrayList<>();
        BetPlaceMessage last = null;
        for (BetPlaceMessage message : provider.bet().place(coupon).blockingIterable()) {
            subjects.add(message.getSubject());
            last = message;
        }

        assertEquals(BetPlaceMessage.Subject.REG_ID_RECEIVED, (int) subjects.get(0));
        assertTrue(subjects.contains(BetPlaceMessage.Subject.DELAY_FULL));
        assertTrue(subjects.contains(BetPlaceMessage.Subject.DELAY_COMPLETE));
        assertEquals(BetPlaceMessage.Subject.SUCCESS, last.getSubject());
        Coupon placed = (Coupon) last.getArgs().getSerializable(BetPlaceMessage.ARG_COUPON);
        assertEquals(String.valueOf(backend.bets().coupons(CLIENT_ID).get(0)), placed.getRegId());
        assertEquals(9900, backend.accounts().balance(CLIENT_ID), 0.001);
    }

    @Test
    public void placesASuperexpressCouponOnTheCurrentDraw() {
        signIn();
        SuperexpressResponse draw = provider.superexpress().fetch().blockingGet();
        int everyGame = (1 << draw.getGames().size()) - 1;

        BetPlaceMessage last = provider.superexpress()
                .place(new SuperexpressCoupon(draw.getTotoId(), 50, everyGame, 0, 0)).blockingLast();

        assertEquals(BetPlaceMessage.Subject.SUCCESS, last.getSubject());
        assertEquals(draw.getPoolSum() + 50, provider.superexpress().fetch().blockingGet().getPoolSum(), 0.001);
        assertEquals(9950, backend.accounts().balance(CLIENT_ID), 0.001);
    }

    @Test
    public void resultsManagerPublishesFinishedEventsWithTheirSportAndTournament() throws Exception {
        assertFalse(provider.results().results(null, null).blockingGet().getEvents().isEmpty());
        ResultsManager manager = new ResultsManager(provider);
        TestObserver<Collection<ExtendedResultEvent>> events = manager.getEventsObservable().test();
        manager.options().singleShot(true).apply();

        manager.startUpdating();

        events.awaitCount(1, BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, TimeUnit.SECONDS.toMillis(10));
        ExtendedResultEvent finished = null;
        for (ExtendedResultEvent event : events.values().get(0)) {
            if (event.getId() == 1901) finished = event;
        }
        assertEquals("Brighton - Wolves", finished.getName());
        assertEquals(ExtendedResultEvent.Status.FINISHED, finished.getStatus());
        assertEquals("Football", finished.getDiscipline().getName());
        assertEquals("England. Premier League", finished.getTournament().getName());
        manager.stopUpdating();
    }
}
