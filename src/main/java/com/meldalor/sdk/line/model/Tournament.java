/*
 * Describes one tournament as Gson maps it: id, name, the discipline from the skName and skId
 * keys, and a time value in minutes. There are no setters, so the fields are set only by
 * deserialization. getMillisUntilFirstEvent converts the minutes to milliseconds.
 */
package com.meldalor.sdk.line.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class Tournament {
    private int id;
    private String name;
    @SerializedName("skName")
    private String disciplineName;
    @SerializedName("skId")
    private int disciplineId;
    /**
     * A count of minutes, as the conversion in getMillisUntilFirstEvent treats it.
     */
    private long time;
    private List<String> translations;
    private String sortOrder;

    /**
     * The default map is a TreeMap, so its keys iterate in ascending order. getEvents returns this
     * map itself, not a copy.
     */
    private Map<Integer, Event> events = new TreeMap<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDisciplineId() {
        return disciplineId;
    }

    public String getDisciplineName() {
        return disciplineName;
    }

    public long getMillisUntilFirstEvent() {
        // For example, 5 minutes becomes 300000 ms; TimeUnit saturates at Long.MAX_VALUE instead
        // of overflowing.
        return TimeUnit.MILLISECONDS.convert(time, TimeUnit.MINUTES);
    }

    public List<String> getTranslations() {
        return translations;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public Map<Integer, Event> getEvents() {
        return events;
    }
}
