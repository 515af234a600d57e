/*
 * Lists the known ticket statuses. Each one pairs its JSON string with a title string resource and
 * an icon drawable resource. A static map built once from values() turns a JSON string back into a
 * constant.
 */
package com.elsaren.model.profile.tickets;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.elsaren.R;

import java.util.HashMap;
import java.util.Map;

public enum TicketStatus {

    ACTIVE("active", R.string.title_Active, R.drawable.ticket_status_active),
    CLOSED("closed", R.string.title_Closed, R.drawable.ticket_status_closed),
    PROCESSING("processing", R.string.title_Processing, R.drawable.ticket_status_processing),
    DRAFT("draft", R.string.title_Drafts, R.drawable.ticket_status_draft);

    /**
     * The lookup is exact and case-sensitive. An unknown string or null gives null.
     */
    public static TicketStatus getByJsonValue(String jsonValue) {
        return jsonToObj.get(jsonValue);
    }

    TicketStatus(String jsonValue, int nameResId, int iconResId) {
        this.jsonValue = jsonValue;
        this.nameResId = nameResId;
        this.iconResId = iconResId;
    }

    public String getJsonValue() {
        return jsonValue;
    }

    @StringRes
    public int getNameResId() {
        return nameResId;
    }

    @DrawableRes
    public int getIconResId() {
        return iconResId;
    }

    /**
     * Its initialiser runs before the static block below, so the map already exists when the block
     * fills it. Both run after all constants are built.
     */
    private static Map<String, TicketStatus> jsonToObj = new HashMap<>();

    static {
        for (TicketStatus status: values()) {
            jsonToObj.put(status.getJsonValue(), status);
        }
    }

    private String jsonValue;
    private @StringRes int nameResId;
    private @DrawableRes int iconResId;

}
