/*
 * Finds the events in a resolved results response that satisfy a restriction built from the static
 * factories here, combined with and/or/not from the base class. Each factory returns a small
 * restriction that reads one field of an ExtendedResultEvent (its discipline, its tournament, its
 * own id or name, its status or its start time) and leaves the comparison to the shared bases. The
 * filtering itself is delegated to the response's queryEvents, which walks every stored event,
 * including events kept from earlier merges.
 */
package com.meldalor.sdk.results.util;

import android.support.annotation.NonNull;

import com.meldalor.sdk.results.model.ExtendedResultEvent;
import com.meldalor.sdk.results.model.ResultEvent;

import java.util.List;

public class ResultEventsQuery extends AbstractQuery<ExtendedResultEvent> {

    public ResultEventsQuery(@NonNull Restriction<ExtendedResultEvent> restriction) {
        super(restriction);
    }

    /**
     * Uses the restriction given at construction; the response holds its lock while it checks each
     * event.
     */
    @Override
    protected List<ExtendedResultEvent> query(ResolvedResultsResponse response) {
        return response.queryEvents(restriction);
    }

    /**
     * Matches events whose wrapped discipline has this id.
     */
    public static Restriction<ExtendedResultEvent> disciplineId(long targetId) {
        return new DisciplineIdRestriction(targetId);
    }

    /**
     * Follows the NameRestriction rules: CONTAINS is a literal substring test that ignores case,
     * and an event without a discipline matches only an empty search string.
     */
    public static Restriction<ExtendedResultEvent> disciplineName(@NonNull MatchingMode matchingMode, @NonNull String substring) {
        return new DisciplineNameRestriction(matchingMode, substring);
    }

    public static Restriction<ExtendedResultEvent> tournamentId(long targetId) {
        return new TournamentIdRestriction(targetId);
    }

    public static Restriction<ExtendedResultEvent> tournamentName(@NonNull MatchingMode matchingMode, @NonNull String substring) {
        return new TournamentNameRestriction(matchingMode, substring);
    }

    public static Restriction<ExtendedResultEvent> eventId(long targetId) {
        return new EventIdRestriction(targetId);
    }

    public static Restriction<ExtendedResultEvent> eventName(@NonNull MatchingMode matchingMode, @NonNull String substring) {
        return new EventNameRestriction(matchingMode, substring);
    }

    /**
     * Compares the value from getStartTimeMillis against timeMillis. For example, startTime(GE, t)
     * keeps events whose value is at or after t.
     */
    public static Restriction<ExtendedResultEvent> startTime(
            @NonNull ComparisonOperator operator, long timeMillis
    ) {
        return new EventStartTimeRestriction(operator, timeMillis);
    }

    /**
     * Compares with ==, so a null status on the event never matches the non-null target.
     */
    public static Restriction<ExtendedResultEvent> status(@NonNull ResultEvent.Status status) {
        return new StatusRestriction(status);
    }

    private static final class DisciplineIdRestriction extends IdRestriction<ExtendedResultEvent> {
        public DisciplineIdRestriction(long targetId) {
            super(targetId);
        }

        @Override
        long getId(ExtendedResultEvent event) {
            // Without a discipline the id read is -1, so disciplineId(-1) also selects those
            // events.
            return event.getDiscipline() == null ? -1 : event.getDiscipline().getId();
        }
    }

    private static final class DisciplineNameRestriction extends NameRestriction<ExtendedResultEvent> {
        public DisciplineNameRestriction(@NonNull MatchingMode matchingMode, @NonNull String substring) {
            super(matchingMode, substring);
        }

        @Override
        String getName(ExtendedResultEvent event) {
            return event.getDiscipline() == null ? null : event.getDiscipline().getName();
        }
    }

    private static final class TournamentIdRestriction extends IdRestriction<ExtendedResultEvent> {
        public TournamentIdRestriction(long targetId) {
            super(targetId);
        }

        @Override
        long getId(ExtendedResultEvent event) {
            // Without a tournament the id read is -1, so tournamentId(-1) also selects those
            // events.
            return event.getTournament() == null ? -1 : event.getTournament().getId();
        }
    }

    private static final class TournamentNameRestriction extends NameRestriction<ExtendedResultEvent> {
        public TournamentNameRestriction(@NonNull MatchingMode matchingMode, @NonNull String substring) {
            super(matchingMode, substring);
        }

        @Override
        String getName(ExtendedResultEvent event) {
            // A missing tournament yields null, which NameRestriction treats like an empty name.
            return event.getTournament() == null ? null : event.getTournament().getName();
        }
    }

    private static final class EventIdRestriction extends IdRestriction<ExtendedResultEvent> {
        public EventIdRestriction(long targetId) {
            super(targetId);
        }

        @Override
        long getId(ExtendedResultEvent event) {
            // Reads the event's own id, so at most one stored event can match, because the event
            // map is keyed by that id.
            return event.getId();
        }
    }

    private static final class EventNameRestriction extends NameRestriction<ExtendedResultEvent> {
        public EventNameRestriction(@NonNull MatchingMode matchingMode, @NonNull String substring) {
            super(matchingMode, substring);
        }

        @Override
        String getName(ExtendedResultEvent event) {
            return event.getName();
        }
    }

    private static final class StatusRestriction implements Restriction<ExtendedResultEvent> {

        @NonNull
        private ResultEvent.Status status;

        public StatusRestriction(@NonNull ResultEvent.Status status) {
            this.status = status;
        }

        @Override
        public boolean isSatisfied(ExtendedResultEvent possibleMatch) {
            return possibleMatch.getStatus() == status;
        }
    }

    private static final class EventStartTimeRestriction extends ComparisonRestriction<ExtendedResultEvent> {
        public EventStartTimeRestriction(@NonNull ComparisonOperator operator, long targetTimeMillis) {
            super(operator, targetTimeMillis);
        }

        @Override
        public long getComparableNumeric(ExtendedResultEvent possibleMatch) {
            return possibleMatch.getStartTimeMillis();
        }
    }
}
