/*
 * Lists the two ticket request kinds, each pairing the string used in API calls with a title
 * string resource. toString returns that string, which is what every ticket request passes to the
 * service.
 */
package com.elsaren.network.request.tickets;

import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.elsaren.R;

public enum TicketRequestType {

    GENERAL("general", R.string.title_TicketsGeneral),
    WITHDRAW("withdraw", R.string.title_TicketsWithdraw);

    private final String json;
    private final int resId;

    TicketRequestType(String json, int resId) {
        this.json = json;
        this.resId = resId;
    }

    public String getJson() {
        return json;
    }

    @StringRes
    public int getResId() {
        return resId;
    }

    @Override
    public String toString() {
        return json;
    }

    /**
     * Exact, case-sensitive match on the JSON code. An unknown or null json returns null.
     */
    @Nullable
    public static TicketRequestType fromJson(String json) {

        for (TicketRequestType myType : values()) {
            if (myType.getJson().equals(json)) {
                return myType;
            }
        }

        return null;

    }

}
