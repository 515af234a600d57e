/*
 * Holds the ticket-list filter: chosen statuses and a since/till time window in epoch seconds.
 * Flags record whether each date came from getDefault. lowerDateRange moves the window one 31-day
 * step further into the past, but never further back than 186 days before now, which allows paging
 * back through older tickets.
 */
package com.elsaren.network.request.tickets;

import com.elsaren.model.profile.tickets.TicketStatus;
import com.elsaren.network.annotation.Exclude;
import com.elsaren.network.request.general.SimpleRequestBody;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class TicketFilterBody extends SimpleRequestBody implements Serializable {

    /**
     * JSON form of the statuses, kept in step with the statuses set by setStatuses.
     */
    @SerializedName("status")
    private List<String> statusNames;
    @Exclude
    private Set<TicketStatus> statuses;

    @SerializedName("since")
    private Long dateFrom;
    @Exclude
    private boolean defaultFromDateSet;

    @SerializedName("till")
    private Long dateTo;
    @Exclude
    private boolean defaultToDateSet;

    public TicketFilterBody() {}

    /**
     * Copies into new collections, so editing the copy's statuses leaves the original untouched.
     * The original must already have statuses set, as getDefault does.
     */
    public TicketFilterBody(TicketFilterBody original) {
        this.statuses = new HashSet<>(original.statuses);
        this.statusNames = new ArrayList<>(original.statusNames);
        this.dateFrom = original.dateFrom;
        this.defaultFromDateSet = original.defaultFromDateSet;
        this.dateTo = original.dateTo;
        this.defaultToDateSet = original.defaultToDateSet;
    }

    public Set<TicketStatus> getStatuses() {
        return statuses;
    }

    public Long getDateFrom() {
        return dateFrom;
    }

    public Long getDateTo() {
        return dateTo;
    }

    public void setStatuses(TicketStatus... statuses) {
        if (this.statuses == null) {
            this.statuses = new HashSet<>();
        } else {
            this.statuses.clear();
        }

        for (TicketStatus status : statuses) {
            this.statuses.add(status);
        }

        // With no arguments, statuses becomes an empty set and statusNames becomes null.
        statusNames = composeStatusNames(statuses);
    }

    public void setDateFrom(Long dateFrom) {
        this.dateFrom = dateFrom;
        // An explicit date set here is no longer treated as the default, and setDateTo below does
        // the same for the end date.
        defaultFromDateSet = false;
    }

    public void setDateTo(Long dateTo) {
        this.dateTo = dateTo;
        defaultToDateSet = false;
    }

    public void defaultFromDateSet(boolean defaultFromDateSet) {
        this.defaultFromDateSet = defaultFromDateSet;
    }

    public void defaultToDateSet(boolean defaultToDateSet) {
        this.defaultToDateSet = defaultToDateSet;
    }

    public boolean defaultFromDateSet() {
        return defaultFromDateSet;
    }

    public boolean defaultToDateSet() {
        return defaultToDateSet;
    }

    /**
     * dateFrom must be non-null, since it is unboxed here. Example: with dateFrom 1,000,000,000,
     * the new till becomes 999,999,999 and the new since becomes 997,321,600, one 2,678,400-second
     * step earlier. The "- 1" keeps adjacent windows from sharing a second.
     */
    public synchronized boolean lowerDateRange() {
        boolean result = false;
        long newDateTo = dateFrom - 1;
        long newDateFrom = dateFrom - getTimeStep();
        long minDateFrom = System.currentTimeMillis() / 1000 - TimeUnit.MILLISECONDS.convert(186, TimeUnit.DAYS) / 1000;
        // The limit is now minus 16,070,400 seconds (186 days), six steps. Because the clock moves
        // on between calls, the window starting a full 186 days back passes only within the same
        // second as getDefault.
        if (newDateFrom >= minDateFrom) {
            dateTo = newDateTo;
            dateFrom = newDateFrom;
            result = true;
        }

        return result;
    }

    public static TicketFilterBody getDefault() {
        TicketFilterBody body = new TicketFilterBody();
        body.setStatuses(TicketStatus.values());
        body.dateTo = null;
        body.defaultToDateSet = true;
        // The default window is the last 31 days with an open end (till is null), in epoch
        // seconds.
        body.dateFrom = System.currentTimeMillis() / 1000 - getTimeStep();
        body.defaultFromDateSet = true;
        return body;
    }

    /**
     * 31 days in seconds: 2,678,400,000 ms divided by 1000 gives 2,678,400.
     */
    private static long getTimeStep() {
        return TimeUnit.MILLISECONDS.convert(31, TimeUnit.DAYS) / 1000;
    }

    private List<String> composeStatusNames(TicketStatus... statuses) {
        List<String> result;
        if (statuses != null && statuses.length > 0) {
            // Assigns the field as well as returning it, so statusNames is set both here and by
            // the caller.
            statusNames = new ArrayList<>();
            for (TicketStatus status : statuses) {
                statusNames.add(status.getJsonValue());
            }
            result = statusNames;
        } else {
            result = null;
        }

        return result;
    }

}
