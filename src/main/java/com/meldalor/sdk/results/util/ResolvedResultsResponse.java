/*
 * Accumulates one or more raw results responses into maps of disciplines, tournaments and events
 * keyed by id, wrapping each event and tournament with its discipline so that queries can filter
 * on it. merge() may be called repeatedly: later data for a known id replaces the stored object,
 * and the MergeResult records whether any id was new since it was last cleared. merge,
 * queryTournaments and queryEvents all synchronize on this object, so filtering never sees a
 * half-applied merge. Events enter the map only through a tournament's event ids, so events that
 * no tournament references are dropped.
 */
package com.meldalor.sdk.results.util;

import android.support.annotation.NonNull;

import com.meldalor.sdk.results.model.ExtendedResultEvent;
import com.meldalor.sdk.results.model.ExtendedResultTournament;
import com.meldalor.sdk.results.model.ResultDiscipline;
import com.meldalor.sdk.results.model.ResultEvent;
import com.meldalor.sdk.results.model.ResultTournament;
import com.meldalor.sdk.results.response.ResultsResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResolvedResultsResponse {

    /** Event-less disciplines are also included, so that response doesn't miss anything. */
    private final Map<Long, ResultDiscipline> disciplines = new LinkedHashMap<>();

    /**
     * Insertion-ordered, so query results come back in the order the ids were first seen.
     * Replacing a value keeps its original position.
     */
    private final Map<Long, ExtendedResultTournament> tournaments = new LinkedHashMap<>();

    /**
     * Holds only events reached through tournament event ids, keyed by event id. An id shared by
     * two tournaments keeps the wrapper from the last tournament processed.
     */
    private final Map<Long, ExtendedResultEvent> events = new LinkedHashMap<>();

    /**
     * Accumulates flags across merges until clearMergeResult swaps in a fresh instance.
     */
    private MergeResult mergeResult = new MergeResult();

    public ResolvedResultsResponse() {
    }

    /**
     * Equivalent to the empty constructor followed by a single merge.
     */
    public ResolvedResultsResponse(@NonNull ResultsResponse rawResponse) {
        merge(rawResponse);
    }

    @NonNull
    public Collection<ResultDiscipline> getDisciplines() {
        return disciplines == null ? Collections.<ResultDiscipline>emptyList() : disciplines.values();
    }

    @NonNull
    public Collection<ExtendedResultTournament> getTournaments() {
        return tournaments == null ? Collections.<ExtendedResultTournament>emptyList() : tournaments.values();
    }

    @NonNull
    public Collection<ExtendedResultEvent> getEvents() {
        return events == null ? Collections.<ExtendedResultEvent>emptyList() : events.values();
    }

    public void clearMergeResult() {
        mergeResult = new MergeResult();
    }

    @NonNull
    public MergeResult getMergeResult() {
        // Empty until the first merge.
        return mergeResult;
    }

    public synchronized void merge(@NonNull ResultsResponse rawResponse) {
        boolean sharedNeedsMergeResultCleared = mergeResult == null;
        if (sharedNeedsMergeResultCleared) {
            clearMergeResult();
        }
        Map<Long, ResultEvent> newEvents = new HashMap<>();
        MergeResult newMergeResult = new MergeResult();
        // Every discipline in the response is stored, overwriting any earlier one with the same
        // id. The flag turns true if any id was absent before, and the OR keeps it true for the
        // rest of this merge.
        for (ResultDiscipline discipline : rawResponse.getDisciplines()) {
            newMergeResult.setHasNewDisciplines(
                    disciplines.put(discipline.getId(), discipline) == null
                            || newMergeResult.hasNewDisciplines()
            );
        }
        // Indexed first so that the tournaments below can find their events by id whatever their
        // order in the response. A repeated id keeps the last event.
        for (ResultEvent event : rawResponse.getEvents()) {
            newEvents.put(event.getId(), event);
        }
        List<ExtendedResultEvent> tournamentEvents;
        for (ResultTournament tournament : rawResponse.getTournaments()) {
            // Looks in the stored map, not only in this response, so a discipline from an earlier
            // merge still links. When no discipline is known, the wrappers get null.
            ResultDiscipline discipline = disciplines.get(tournament.getDisciplineId());
            tournamentEvents = new ArrayList<>();
            for (Long eventId : tournament.getEventIds()) {
                // Looked up only among events of this response; an id with no event in it keeps the
                // stored event, or else gives a wrapper around null.
                ResultEvent rawEvent = newEvents.get(eventId);
                ExtendedResultEvent event = rawEvent == null && events.containsKey(eventId)
                        ? events.get(eventId)
                        : new ExtendedResultEvent(rawEvent, discipline, tournament);
                tournamentEvents.add(event);
                newMergeResult.setHasNewEvents(
                        events.put(eventId, event) == null || newMergeResult.hasNewEvents()
                );
            }
            // A tournament seen before keeps its first object: the events it already lists are
            // replaced by the newer ones, and the others are added with their ids.
            if (tournaments.containsKey(tournament.getId())) {
                ExtendedResultTournament extendedTournament = tournaments.get(tournament.getId());
                // Index i lines up with the tournament's id list because tournamentEvents was
                // filled in that same order. For example, with stored ids [5, 7] and new ids [7,
                // 9], the event for 7 is replaced in place and 9 is appended, giving [5, 7, 9].
                for (int i = 0; i < tournamentEvents.size(); i++) {
                    Long eventId = tournament.getEventIds().get(i);
                    int known = extendedTournament.getEventIds().indexOf(eventId);
                    if (known < 0) {
                        extendedTournament.getEvents().add(tournamentEvents.get(i));
                        extendedTournament.getEventIds().add(eventId);
                    } else {
                        extendedTournament.getEvents().set(known, tournamentEvents.get(i));
                    }
                }
            } else {
                newMergeResult.setHasNewTournaments(
                        tournaments.put(tournament.getId(), new ExtendedResultTournament(
                            tournament, discipline, tournamentEvents
                        )) == null
                                || newMergeResult.hasNewTournaments()
                );
            }
        }
        // Folded with OR into the stored result, so a flag set by any merge since the last clear
        // stays set.
        mergeResult.merge(newMergeResult);
    }

    /**
     * Scans tournaments in insertion order under the same lock as merge. It returns a new list, so
     * the caller can change it without touching the stored maps.
     */
    @NonNull
    synchronized List<ExtendedResultTournament> queryTournaments(
            @NonNull AbstractQuery.Restriction<ExtendedResultTournament> restriction
    ) {
        List<ExtendedResultTournament> result = new ArrayList<>();
        for (ExtendedResultTournament tournament : getTournaments()) {
            if (restriction.isSatisfied(tournament)) {
                result.add(tournament);
            }
        }
        return result;
    }

    /**
     * Works the same way as queryTournaments, but over the event map.
     */
    @NonNull
    synchronized List<ExtendedResultEvent> queryEvents(
            @NonNull AbstractQuery.Restriction<ExtendedResultEvent> restriction
    ) {
        List<ExtendedResultEvent> result = new ArrayList<>();
        for (ExtendedResultEvent event : getEvents()) {
            if (restriction.isSatisfied(event)) {
                result.add(event);
            }
        }
        return result;
    }
}
