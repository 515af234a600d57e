/*
 * Read-only serializable holder for a discipline's id, name, sort-order string and translation
 * list, plus the minutes to its first upcoming event, which getMillisUntilFirstEvent turns into
 * milliseconds.
 */
package com.meldalor.sdk.line.model;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Discipline implements Serializable {
    private int id;
    private String name;
    private String sortOrder;
    private List<String> translations;
    //time in minutes to first upcoming event
    private long time;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getTranslations() {
        return translations;
    }

    /**
     * Example: time 5 gives 300000.
     */
    public long getMillisUntilFirstEvent() {
        return TimeUnit.MILLISECONDS.convert(time, TimeUnit.MINUTES);
    }

    public String getSortOrder() {
        return sortOrder;
    }
}
