/*
 * Describes one registered coupon in detail, with totals, state and timing at the top. It holds a
 * list of Game entries, each carrying a bet string, and a list of Coupon variants, each with its
 * own Bet selections. The list getters never return null but substitute a fresh empty list.
 * getOutcomes derives a combination count from the games' bet strings.
 */
package com.elsaren.model.response;

import android.text.TextUtils;

import com.elsaren.model.core.BaseJsAgentResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CouponDetailsResponse extends BaseJsAgentResponse implements Serializable {

    public final static String STATE_SOLD = "completelySold";

    public static class Bet implements Serializable {

        private String factor;
        private String selection;
        private String param;
        private String result;
        private String score;
        private String event;

        /**
         * Start time is kept as a raw long, and its unit is not fixed by this class.
         */
        private long eventStartTime;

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

    public static class Game implements Serializable {

        private long id;
        private String tournament;
        private String name;
        private long startTime;
        private String bet; // NOTE: value in a form like 11131133131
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

    public static class Coupon implements Serializable {

        private double win;
        /**
         * This field is primitive here, so a missing value reads as 0.
         */
        private int system;
        private double sum;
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

    private String regId;
    private String state;
    private String currency;
    private double sum;
    /**
     * Gson maps the JSON key "win" onto winSum.
     */
    @SerializedName("win")
    private double winSum;
    private String checkCode;
    private long regTime;
    private long calcTime;
    private long clientId;
    private List<Game> games;
    private List<Coupon> coupons;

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

    /**
     * The substituted empty list is new on each call and is not stored, so items added to it are
     * lost.
     */
    public List<Coupon> getCoupons() {
        return coupons == null ? new ArrayList<Coupon>() : coupons;
    }

    public List<Game> getGames() {
        return games == null ? new ArrayList<Game>() : games;
    }

    /**
     * Null games gives 0, and an empty list gives 1 because the loop never runs. Any game with a
     * null or empty bet gives 0 at once. Otherwise each bet string's length is one factor, so bets
     * "13", "1" and "123" give 2 times 1 times 3 = 6.
     */
    public int getOutcomes() {
        // Получаем количество исходов, перемножая количество исходов каждого события
        int result = 0;
        if (games != null) {
            result = 1;
            for (Game game : games) {
                // Every character of the bet counts as one outcome, with no check of which
                // characters they are.
                if (!TextUtils.isEmpty(game.getBet())) {
                    result *= game.getBet().length();
                }
                else {
                    return 0;
                }
            }
        }

        return result;
    }
}
