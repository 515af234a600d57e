/*
 * Models one node in a tree of ticket types. Each node has a name, an optional form, and child
 * types read from the items key.
 */
package com.meldalor.sdk.customer_support.model;

import com.meldalor.sdk.customer_support.response.BaseTicketResponse;
import com.meldalor.sdk.form.model.Form;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class TicketType extends BaseTicketResponse implements Serializable {

    private String name;

    @SerializedName("items")
    private List<TicketType> types;

    private Form form;

    /**
     * Absent children give an immutable empty list, so callers can iterate without a null check
     * but cannot add to it.
     */
    public List<TicketType> getTypes() {
        return types == null
                ? Collections.<TicketType>emptyList()
                : types;
    }

    public String getName() {
        return name;
    }

    public Form getForm() {
        return form;
    }

}
