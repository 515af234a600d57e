/*
 * Tournament result record. Its ids are kept as strings and parsed on read, with the discipline id
 * from the sport key and event ids from the events key. equals and hashCode use the raw id string.
 */
package com.meldalor.sdk.results.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Базовый вид результата
 */
public class ResultTournament implements Serializable {
    protected String id;
    protected String name;
    @SerializedName("sport")
    protected String disciplineId;
    @SerializedName("events")
    @Nullable
    protected List<Long> eventIds;

    public long getId() {
        return Long.parseLong(id);
    }

    public String getName() {
        return name;
    }

    public long getDisciplineId() {
        // Parses on each call; a null or non-numeric value throws NumberFormatException.
        return Long.parseLong(disciplineId);
    }

    @NonNull
    public List<Long> getEventIds() {
        // Returns an immutable empty list when the events key was absent, so callers never get
        // null.
        return eventIds == null ? Collections.<Long>emptyList() : eventIds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // Compares the id strings, so "07" and "7" are unequal although getId gives 7 for both.
        ResultTournament that = (ResultTournament) o;

        //noinspection SimplifiableIfStatement
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
