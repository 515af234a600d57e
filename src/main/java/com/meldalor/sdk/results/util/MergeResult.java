package com.meldalor.sdk.results.util;

import android.support.annotation.NonNull;

/**
 * Flags whether a merge added keys not seen before; replacing an entry with the same id sets no
 * flag.
 */
public class MergeResult {

    /** True if there are disciplines that weren't in the response before. */
    private boolean hasNewDisciplines;

    /** True if there are tournaments that weren't in the response before. */
    private boolean hasNewTournaments;

    /** True if there are events that weren't in the response before. */
    private boolean hasNewEvents;

    /**
     * Combines with OR, so a flag once set stays set until the owner replaces this object.
     */
    public void merge(@NonNull MergeResult mergeResult) {
        this.hasNewDisciplines = this.hasNewDisciplines || mergeResult.hasNewDisciplines;
        this.hasNewTournaments = this.hasNewTournaments || mergeResult.hasNewTournaments;
        this.hasNewEvents = this.hasNewEvents || mergeResult.hasNewEvents;
    }

    public boolean hasNewData() {
        return hasNewDisciplines || hasNewTournaments || hasNewEvents;
    }

    public boolean hasNewDisciplines() {
        return hasNewDisciplines;
    }

    public void setHasNewDisciplines(boolean hasNewDisciplines) {
        this.hasNewDisciplines = hasNewDisciplines;
    }

    public boolean hasNewTournaments() {
        return hasNewTournaments;
    }

    public void setHasNewTournaments(boolean hasNewTournaments) {
        this.hasNewTournaments = hasNewTournaments;
    }

    public boolean hasNewEvents() {
        return hasNewEvents;
    }

    public void setHasNewEvents(boolean hasNewEvents) {
        this.hasNewEvents = hasNewEvents;
    }
}
