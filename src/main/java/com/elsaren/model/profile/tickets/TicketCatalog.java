/*
 * Catalog of ticket types. The JSON "item" holds one root TicketType, and its nested types form
 * the catalog. The alert, notice and type getters delegate to that root and return new empty lists
 * when it is missing. version and cacheFor are read as received.
 */
package com.elsaren.model.profile.tickets;

import com.elsaren.model.core.BaseTicketResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TicketCatalog extends BaseTicketResponse implements Serializable {

    public TicketType getContent() {
        return content;
    }

    public String getVersion() {
        return version;
    }

    public Integer getCacheFor() {
        return cacheFor;
    }

    @Override
    public List<String> getTopAlerts() {
        // Returns whatever the root reports, which this class does not replace when it is null.
        return (content == null) ? new ArrayList<String>() : content.getTopAlerts();
    }

    @Override
    public List<String> getTopNotices() {
        return (content == null) ? new ArrayList<String>() : content.getTopNotices();
    }

    @Override
    public List<String> getBottomAlerts() {
        return (content == null) ? new ArrayList<String>() : content.getBottomAlerts();
    }

    @Override
    public List<String> getBottomNotices() {
        return (content == null) ? new ArrayList<String>() : content.getBottomNotices();
    }

    public List<TicketType> getTypes() {
        // The result is non-null either way. It is empty here when item is missing, and
        // TicketType.getTypes substitutes an empty list when its own list is missing.
        return (content == null) ? new ArrayList<TicketType>() : content.getTypes();
    }

    @SerializedName("item") private TicketType content;
    private String version;
    /**
     * Boxed, so an absent value reads as null rather than 0.
     */
    private Integer cacheFor;

}
