/*
 * A node in a tree of ticket types. Each node has a name, an optional Form and child types read
 * from "items", so a catalog can nest types to any depth.
 */
package com.elsaren.model.profile.tickets;

import com.elsaren.model.core.BaseTicketResponse;
import com.elsaren.model.profile.general.Form;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TicketType extends BaseTicketResponse implements Serializable {

    public List<TicketType> getTypes() {
        // Never null. A leaf with no "items" returns a new empty list, so walking the tree needs
        // no null checks.
        return (types == null) ? new ArrayList<TicketType>() : types;
    }

    public String getName() {
        return name;
    }

    public Form getForm() {
        return form;
    }

    private String name;
    @SerializedName("items") private List<TicketType> types;
    private Form form;

}
