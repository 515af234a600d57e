/*
 * Joins a ResultEvent to its discipline and tournament. The constructor copies every base field by
 * reference into a new object and attaches the two related objects.
 */
package com.meldalor.sdk.results.model;

import android.support.annotation.Nullable;

/**
 * Отображение результата целиком, со всеми связями
 */
public class ExtendedResultEvent extends ResultEvent {
    /**
     * Transient, so Java serialization and Gson's default settings skip them. After
     * deserialization both are null, as they are when the constructor gets null, which is why the
     * getters are marked nullable.
     */
    protected transient ResultDiscipline discipline;
    protected transient ResultTournament tournament;

    public ExtendedResultEvent(ResultEvent baseEvent, ResultDiscipline discipline, ResultTournament tournament) {
        this.id = baseEvent.id;
        this.name = baseEvent.name;
        this.startTimeSeconds = baseEvent.startTimeSeconds;
        this.score = baseEvent.score;
        this.statusCode = baseEvent.statusCode;
        this.comment1 = baseEvent.comment1;
        this.comment2 = baseEvent.comment2;
        this.comment3 = baseEvent.comment3;
        this.goalOrder = baseEvent.goalOrder;

        this.discipline = discipline;
        this.tournament = tournament;
    }

    @SuppressWarnings("unused")
    @Nullable
    public ResultDiscipline getDiscipline() {
        return discipline;
    }

    @SuppressWarnings("unused")
    @Nullable
    public ResultTournament getTournament() {
        return tournament;
    }
}
