/*
 * Discipline record that stores its id as text. getId parses the text, while equals and hashCode
 * use the raw string.
 */
package com.meldalor.sdk.results.model;

import java.io.Serializable;

public class ResultDiscipline implements Serializable {
    protected String id;
    protected String name;

    public long getId() {
        // Parses on each call; a null or non-numeric id throws NumberFormatException.
        return Long.parseLong(id);
    }

    @SuppressWarnings("unused")
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // Compares the id strings, not parsed values, so "07" and "7" are unequal although getId
        // gives 7 for both.
        ResultDiscipline that = (ResultDiscipline) o;

        //noinspection SimplifiableIfStatement
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
