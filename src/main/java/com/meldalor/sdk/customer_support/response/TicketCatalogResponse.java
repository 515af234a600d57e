/*
 * Wraps a ticket catalog reply whose item key holds one parent TicketType. The accessors unwrap
 * that parent: the form and the root-level child types come from it, and the four alert and notice
 * lists come from its form. Each accessor has a fallback for when the content or the form is
 * missing.
 */
package com.meldalor.sdk.customer_support.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.customer_support.model.TicketType;
import com.meldalor.sdk.form.model.Form;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TicketCatalogResponse extends BaseTicketResponse implements Serializable {

    private String version;
    private Integer cacheFor;

    /**
     * Deserialized from the key item; every accessor below treats it as possibly null.
     */
    @SerializedName("item")
    private TicketType content;

    @Nullable
    public Form getForm() {
        // Null when either the parent item or its form is absent.
        return content == null ? null : content.getForm();
    }

    @NonNull
    public List<TicketType> getTypes() {
        // The response holds a parent TicketType whose children are the root-level types.
        return content == null ? Collections.<TicketType>emptyList() : content.getTypes();
    }

    /**
     * Returns a new empty list when content exists but has no form; the same holds for the
     * three methods below.
     */
    @Override
    public List<String> getTopAlerts() {
        // A null content yields the same kind of fresh empty list.
        return content == null || content.getForm() == null ? new ArrayList<String>() : content.getForm().getTopAlerts();
    }

    @Override
    public List<String> getTopNotices() {
        return content == null || content.getForm() == null ? new ArrayList<String>() : content.getForm().getTopNotices();
    }

    @Override
    public List<String> getBottomAlerts() {
        return content == null || content.getForm() == null ? new ArrayList<String>() : content.getForm().getBottomAlerts();
    }

    @Override
    public List<String> getBottomNotices() {
        return content == null || content.getForm() == null ? new ArrayList<String>() : content.getForm().getBottomNotices();
    }
}
