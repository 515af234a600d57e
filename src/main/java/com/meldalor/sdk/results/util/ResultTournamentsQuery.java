/*
 * Finds the tournaments in a resolved results response that satisfy a restriction made from the
 * factories here, combined with the base class's and/or/not. The factories filter by discipline id
 * or name and by tournament id or name. Each restriction reads one field of an
 * ExtendedResultTournament and leaves the comparison to the shared bases. queryTournaments walks
 * every stored tournament, including tournaments kept from earlier merges.
 */
package com.meldalor.sdk.results.util;

import android.support.annotation.NonNull;

import com.meldalor.sdk.results.model.ExtendedResultTournament;

import java.util.List;

public class ResultTournamentsQuery extends AbstractQuery<ExtendedResultTournament> {

    public ResultTournamentsQuery(@NonNull Restriction<ExtendedResultTournament> restriction) {
        super(restriction);
    }

    @Override
    protected List<ExtendedResultTournament> query(ResolvedResultsResponse response) {
        // Delegates to queryTournaments, which locks the response and returns a new list.
        return response.queryTournaments(restriction);
    }

    public static Restriction<ExtendedResultTournament> disciplineId(long targetId) {
        return new DisciplineIdRestriction(targetId);
    }

    public static Restriction<ExtendedResultTournament> disciplineName(@NonNull MatchingMode matchingMode, @NonNull String substring) {
        return new DisciplineNameRestriction(matchingMode, substring);
    }

    public static Restriction<ExtendedResultTournament> tournamentId(long targetId) {
        return new TournamentIdRestriction(targetId);
    }

    public static Restriction<ExtendedResultTournament> tournamentName(@NonNull MatchingMode matchingMode, @NonNull String substring) {
        return new TournamentNameRestriction(matchingMode, substring);
    }

    private static final class DisciplineIdRestriction extends IdRestriction<ExtendedResultTournament> {
        public DisciplineIdRestriction(long targetId) {
            super(targetId);
        }

        @Override
        long getId(ExtendedResultTournament tournament) {
            // Without a discipline the id read is -1, so disciplineId(-1) selects the tournaments
            // that lack one.
            return tournament.getDiscipline() == null ? -1 : tournament.getDiscipline().getId();
        }
    }

    private static final class DisciplineNameRestriction extends NameRestriction<ExtendedResultTournament> {
        public DisciplineNameRestriction(@NonNull MatchingMode matchingMode, @NonNull String substring) {
            super(matchingMode, substring);
        }

        @Override
        String getName(ExtendedResultTournament tournament) {
            // A missing discipline yields null, which matches only an empty search string.
            return tournament.getDiscipline() == null ? null : tournament.getDiscipline().getName();
        }
    }

    private static final class TournamentIdRestriction extends IdRestriction<ExtendedResultTournament> {
        public TournamentIdRestriction(long targetId) {
            super(targetId);
        }

        @Override
        long getId(ExtendedResultTournament tournament) {
            return tournament.getId();
        }
    }

    private static final class TournamentNameRestriction extends NameRestriction<ExtendedResultTournament> {
        public TournamentNameRestriction(@NonNull MatchingMode matchingMode, @NonNull String substring) {
            super(matchingMode, substring);
        }

        @Override
        String getName(ExtendedResultTournament tournament) {
            return tournament.getName();
        }
    }
}
