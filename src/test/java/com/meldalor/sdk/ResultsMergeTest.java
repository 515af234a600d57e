package com.meldalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldalor.sdk.results.model.ExtendedResultEvent;
import com.meldalor.sdk.results.model.ExtendedResultTournament;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.reactivex.observers.BaseTestConsumer;
import io.reactivex.observers.TestObserver;

/** ResultsManager merges the answers for several days into one set of events, round after round. */
public class ResultsMergeTest extends ProviderTestBase {

    @Test
    public void daysMergeWithoutDuplicatesAndALaterRoundAddsNewResults() {
        ResultsManager manager = new ResultsManager(provider);
        // each emission is copied: the manager hands out a live view of its merged events
        TestObserver<ArrayList<ExtendedResultEvent>> events = manager.getEventsObservable().map(ArrayList::new).test();
        TestObserver<Collection<ExtendedResultTournament>> tournaments = manager.getTournamentsObservable().test();
        manager.options().singleShot(true).dateFrom(provider.local().currentTimeMillis() - TimeUnit.DAYS.toMillis(2)).apply();

        manager.startUpdating();
        events.awaitCount(1, BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, 10000);
        backend.line().setScore(1101, "1:0", true);
        manager.startUpdating();
        events.awaitCount(2, BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, 10000);
        manager.stopUpdating();

        List<ExtendedResultEvent> first = events.values().get(0);
        List<ExtendedResultEvent> second = events.values().get(1);
        assertEquals(first.size(), ids(first).size());
        assertEquals(first.size() + 1, second.size());
        assertEquals(second.size(), ids(second).size());
        assertTrue(ids(second).contains(1101L));
        assertTrue(ids(second).containsAll(ids(first)));
        // a tournament merged again over several days lists each of its events once
        for (ExtendedResultTournament tournament : tournaments.values().get(tournaments.valueCount() - 1)) {
            assertEquals(tournament.getEvents().size(), ids(tournament.getEvents()).size());
            assertEquals(tournament.getEventIds().size(), new HashSet<>(tournament.getEventIds()).size());
        }
    }

    private static Set<Long> ids(List<ExtendedResultEvent> events) {
        Set<Long> ids = new HashSet<>();
        for (ExtendedResultEvent event : events) ids.add(event.getId());
        return ids;
    }
}
