/*
 * Agent response listing combo-constructor events, each with display names, start time, sport ids
 * and a factor. ComboEvent can also be built locally from a Bet. It exposes a discipline id that
 * prefers the parent sport id when one is present.
 */
package com.meldalor.sdk.features.combo_constructor.response;

import android.support.annotation.NonNull;

import com.meldalor.sdk.bet.model.Bet;
import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.meldalor.sdk.line.model.JsCustomFactor;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ComboConstructorResponse extends BaseJsAgentResponse {

    private List<ComboEvent> events;

    public List<ComboEvent> getEvents() {
        return events;
    }

    public static class ComboEvent {
        @SerializedName("event_name") private String eventName;
        @SerializedName("bet_name") private String betName;
        @SerializedName("event_start") private long startTimestamp;
        @SerializedName("sport_id") private int sportId;
        @SerializedName("sport_parent_id") private Integer sportParentId;
        @SerializedName("sport_name") private String sportName;
        private JsCustomFactor factor;

        /**
         * Copies names, start time, sport kind and sport name from the bet's event and quote.
         * sportParentId and factor stay unset, so getDisciplineId returns the sport kind and
         * getFactor returns null for such events.
         */
        public static ComboEvent fromBet(@NonNull Bet bet) {
            ComboEvent comboEvent = new ComboEvent();
            comboEvent.eventName = bet.getEvent().getName();
            comboEvent.betName = bet.getQuote().getName();
            comboEvent.startTimestamp = bet.getEvent().getStartTimestamp();
            comboEvent.sportId = bet.getEvent().getSportKind();
            comboEvent.sportName = bet.getEvent().getSportName();
            return comboEvent;
        }

        public String getEventName() {
            return eventName;
        }

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public String getBetName() {
            return betName;
        }

        public void setBetName(String betName) {
            this.betName = betName;
        }

        public long getStartTimestamp() {
            return startTimestamp;
        }

        public void setStartTimestamp(long startTimestamp) {
            this.startTimestamp = startTimestamp;
        }

        /**
         * Reads and writes the "sport_name" JSON field.
         */
        public String getTournamentName() {
            return sportName;
        }

        public void setTournamentName(String tournamentName) {
            this.sportName = tournamentName;
        }

        /**
         * Returns the parent sport id when present, otherwise the sport id. For example, sportId 7
         * with no parent gives 7, and a parent of 3 gives 3.
         */
        public int getDisciplineId() {
            return sportParentId == null ? sportId : sportParentId;
        }

        /**
         * Writes to the same field that getDisciplineId reads, so a later get returns the value
         * just set. The other id is left unchanged.
         */
        public void setDisciplineId(int disciplineId) {
            if (sportParentId == null) {
                sportId = disciplineId;
            } else {
                sportParentId = disciplineId;
            }
        }

        public JsCustomFactor getFactor() {
            return factor;
        }

        public void setFactor(JsCustomFactor factor) {
            this.factor = factor;
        }
    }
}
