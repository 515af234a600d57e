package com.elsaren.model.line;

import android.text.TextUtils;

import com.elsaren.util.MapUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A sport (tournament) inside a sport kind, with its events keyed by id. Ordered by sortOrder like
 * SportKind.
 */
public class Sport implements Serializable, Comparable<Sport> {
    private int id;
    private String name;
    /**
     * Name of the sport kind this sport belongs to, shown as the list header.
     */
    private String sportKind;
    private int sportKindId;
    private String sortOrder;
    /**
     * Minutes until the sport's first event.
     */
    private int time;
    private List<String> translations;
    private Map<Integer, Event> events = new TreeMap<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSportKind() {
        return sportKind;
    }

    public void setSportKind(String sportKind) {
        this.sportKind = sportKind;
    }

    public int getSportKindId() {
        return sportKindId;
    }

    public void setSportKindId(int sportKindId) {
        this.sportKindId = sportKindId;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public List<String> getTranslations() {
        return translations;
    }

    public Map<Integer, Event> getEvents() {
        return events;
    }

    /**
     * Orders the events by their natural order; a null or empty map is left as is.
     */
    public void sort() {
        if (events != null && events.size() > 0) {
            events = MapUtil.sortByValue(events);
        }
    }

    /**
     * Same rule as SportKind: a missing sort order on either side compares as equal.
     */
    @Override
    public int compareTo(Sport that) {
        if (that == null) return 1;
        else if (TextUtils.isEmpty(this.sortOrder) || TextUtils.isEmpty(that.getSortOrder())) return 0;
        else return this.sortOrder.compareTo(that.getSortOrder());
    }
}
