/*
 * Response holding the details of one registered history item: ids, state, amounts and times, plus
 * either sports coupons with bets or toto games with picks. The nested Game, Bet and Coupon types
 * implement Serializable so they can go through Java serialization. getOutcomes derives a count of
 * combinations from the games' pick strings.
 */
package com.meldalor.sdk.history.response;

import android.text.TextUtils;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HistoryItemDetailsResponse extends BaseJsAgentResponse {

    private String       regId;
    private String       state;
    private String       currency;
    private double       sum;
    @SerializedName("win")
    private double       winSum;
    private String       checkCode;
    private long         regTime;
    private long         calcTime;
    private long         clientId;
    private List<Coupon> coupons;
    private List<Game>   games;

    public String getRegId() {
        return regId;
    }

    public String getState() {
        return state;
    }

    public String getCurrency() {
        return currency;
    }

    public double getSum() {
        return sum;
    }

    public double getWinSum() {
        return winSum;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public long getRegTime() {
        return regTime;
    }

    public long getCalcTime() {
        return calcTime;
    }

    public long getClientId() {
        return clientId;
    }

    public List<Coupon> getCoupons() {
        // A missing list gives a new ArrayList on each call, so adding to the result does not
        // change the response.
        return coupons == null ? new ArrayList<Coupon>() : coupons;
    }

    public List<Game> getGames() {
        return games == null ? new ArrayList<Game>() : games;
    }

    public int getOutcomes() {
        // The count is the product of the pick string lengths, with each character counted as one
        // option: picks "1", "1X" and "12X" give 1 * 2 * 3 = 6. With no games list the count is 0,
        // and an empty list gives 1 because the loop never runs. Any game with a null or empty
        // pick forces 0, and every later multiplication keeps it at 0.
        int outcomes;
        if (games == null) {
            outcomes = 0;
        } else {
            outcomes = 1;
            for (Game game : games) {
                if (TextUtils.isEmpty(game.getBet())) {
                    outcomes = 0;
                    continue;
                }
                outcomes *= game.getBet().length();
            }
        }
        return outcomes;
    }

    /**
     * One toto game: its id, tournament, name, start time, score, and the pick string that
     * getOutcomes multiplies over.
     */
    public static class Game implements Serializable {
        private long   id;
        private String tournament;
        private String name;
        private long   startTime;
        private String bet;
        private String score;

        public long getId() {
            return id;
        }

        public String getTournament() {
            return tournament;
        }

        public String getName() {
            return name;
        }

        public long getStartTime() {
            return startTime;
        }

        public String getBet() {
            return bet;
        }

        public String getScore() {
            return score;
        }

    }

    /**
     * One selection of a sports coupon, with every value kept as the raw string from the response
     * except the event start time.
     */
    public static class Bet implements Serializable {
        private String factor;
        private String selection;
        private String param;
        private String result;
        private String score;
        private String event;
        private long   eventStartTime;

        public String getFactor() {
            return factor;
        }

        public String getSelection() {
            return selection;
        }

        public String getParam() {
            return param;
        }

        public String getResult() {
            return result;
        }

        public String getScore() {
            return score;
        }

        public String getEvent() {
            return event;
        }

        public long getEventStartTime() {
            return eventStartTime;
        }
    }

    /**
     * One coupon inside the details. Its bets getter returns null when the list is absent, unlike
     * the outer list getters.
     */
    public static class Coupon implements Serializable {
        private double     sum;
        private double     win;
        private int        system;
        private List<Bet> bets;

        public double getSum() {
            return sum;
        }

        public double getWin() {
            return win;
        }

        public int getSystem() {
            return system;
        }

        public List<Bet> getBets() {
            return bets;
        }
    }
}
