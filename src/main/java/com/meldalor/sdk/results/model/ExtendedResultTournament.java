/*
 * Joins a ResultTournament to its discipline and its extended events. The constructor copies the
 * base fields into a new object and attaches the related objects.
 */
package com.meldalor.sdk.results.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * Отображение результата целиком, со всеми связями
 */
public class ExtendedResultTournament extends ResultTournament {
    protected transient ResultDiscipline discipline;
    /**
     * Transient like discipline, so it is null after deserialization, and getEvents guards against
     * that.
     */
    protected transient List<ExtendedResultEvent> events;

    public ExtendedResultTournament(ResultTournament baseTournament, ResultDiscipline discipline, List<ExtendedResultEvent> events) {
        this.id = baseTournament.id;
        this.name = baseTournament.name;
        this.disciplineId = baseTournament.disciplineId;
        // The event id list object is shared with the base tournament, not copied.
        this.eventIds = baseTournament.eventIds;

        this.discipline = discipline;
        this.events = events;
    }

    @SuppressWarnings("unused")
    @Nullable
    public ResultDiscipline getDiscipline() {
        return discipline;
    }

    @NonNull
    public List<ExtendedResultEvent> getEvents() {
        // Returns an immutable empty list when events is null, otherwise the list object given to
        // the constructor.
        return events == null ? Collections.<ExtendedResultEvent>emptyList() : events;
    }
}
