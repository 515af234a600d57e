package com.elsaren.model.profile;

import java.io.Serializable;

/**
 * One event of a toto ticket with the outcome the client picked and whether that pick won.
 */
public class TotoTicketEvent implements Serializable {
    private String date;
    private String eventName;
    private String score;
    private String bet;
    private boolean won;

    public String getDate() {
        return date;
    }

    public String getEventName() {
        return eventName;
    }

    public String getScore() {
        return score;
    }

    public String getBet() {
        return bet;
    }

    public boolean isWon() {
        return won;
    }
}
