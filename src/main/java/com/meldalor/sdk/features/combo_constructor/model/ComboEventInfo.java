/*
 * Compact reference to a chosen outcome, an event id plus a quote id, serialized under the short
 * keys "e" and "f". Static factories build these references from combo-constructor events or from
 * bets, one at a time or in bulk.
 */
package com.meldalor.sdk.features.combo_constructor.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.bet.model.Bet;
import com.meldalor.sdk.features.combo_constructor.response.ComboConstructorResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ComboEventInfo {

    @SerializedName("e")
    private final int eventId;

    @SerializedName("f")
    private final int quoteId;

    public ComboEventInfo(int eventId, int quoteId) {
        this.eventId = eventId;
        this.quoteId = quoteId;
    }

    /**
     * Takes e and f from the event's factor, so the factor must be set.
     */
    public static ComboEventInfo fromComboEvent(@NonNull ComboConstructorResponse.ComboEvent comboEvent) {
        return new ComboEventInfo(comboEvent.getFactor().getE(), comboEvent.getFactor().getF());
    }

    @Nullable
    public static List<ComboEventInfo> fromComboEvents(@Nullable Collection<ComboConstructorResponse.ComboEvent> comboEvents) {
        if (comboEvents == null) {
            return null;
        }
        List<ComboEventInfo> comboEventInfos = new ArrayList<>();
        for (ComboConstructorResponse.ComboEvent comboEvent : comboEvents) {
            comboEventInfos.add(fromComboEvent(comboEvent));
        }
        return comboEventInfos;
    }

    public static ComboEventInfo fromBet(@NonNull Bet bet) {
        // Uses the bet's event id as eventId and its quote id as quoteId, so bet, event and quote
        // must all be non-null.
        return new ComboEventInfo(bet.getEvent().getId(), bet.getQuote().getId());
    }

    @Nullable
    public static List<ComboEventInfo> fromBets(@Nullable Collection<Bet> bets) {
        if (bets == null) {
            return null;
        }
        List<ComboEventInfo> comboEventInfos = new ArrayList<>();
        for (Bet bet : bets) {
            comboEventInfos.add(fromBet(bet));
        }
        return comboEventInfos;
    }
}
