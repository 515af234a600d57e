/*
 * Extends the base server response with autobet data: a list of coupons, an enabled flag, a sum
 * and a bet count. The top-level fields have no setters, so only reflection-based parsing such as
 * Gson's can fill them. Each Coupon holds its times, drawing number, error text, sum and list of
 * Bet entries, and it can be changed through its setters. Two Coupon flags are transient and hold
 * local state only.
 */
package com.elsaren.model.response.toto_autobet;

import com.elsaren.model.core.BaseServerResponse;

import java.util.List;

public class TotoAutobetResponse extends BaseServerResponse
{
    public static int S_NO_AUTOBET_FOUND = 59;
    /**
     * Stays null, not empty, when the response has no coupons key, so callers must check it before
     * iterating.
     */
    private List<Coupon> coupons;
    private boolean enabled;
    private double sum;
    private int betCount;

    public List<Coupon> getCoupons() { return coupons; }

    public boolean isEnabled() { return enabled; }

    public double getSum() { return sum; }

    public int getBetCount() { return betCount; }

    /**
     * Fixed pair of a number and its bet text, set only through the constructor because there are
     * no setters.
     */
    public static class Bet
    {
        private int number;
        private String bet;

        public Bet(int number, String bet)
        {
            this.number = number;
            this.bet = bet;
        }

        public int getNumber() { return number; }
        public String getBet() { return bet; }
    }

    public static class Coupon
    {
        private String id;
        private long serverTime;
        private long betDate;
        private long timeToBet;
        private long betRegisteredDate;
        private int drawingNumber;
        private String betError;
        private double sum;
        private List<Bet> bets;
        /**
         * Gson skips transient fields by default, so this flag and selected are never read from or
         * written to JSON and are false on every freshly parsed coupon.
         */
        private transient boolean beingEdited;
        private transient boolean selected;

        public String getId() { return id; }

        public void setId(String id) { this.id = id; }

        public long getServerTime() { return serverTime; }

        public long getBetDate() { return betDate; }

        public void setBetDate(long betDate) { this.betDate = betDate; }

        public long getTimeToBet()
        {
            return timeToBet;
        }

        public void setTimeToBet(long timeToBet) { this.timeToBet = timeToBet; }

        public long getBetRegisteredDate() { return betRegisteredDate; }

        public void setBetRegisteredDate(long betRegisteredDate)
        {
            this.betRegisteredDate = betRegisteredDate;
        }

        public int getDrawingNumber() { return drawingNumber; }

        public void setDrawingNumber(int drawingNumber) { this.drawingNumber = drawingNumber; }

        public String getBetError() { return betError; }

        public void setBetError(String betError) { this.betError = betError; }

        public double getSum() { return sum; }

        public void setSum(double sum) { this.sum = sum; }

        public List<Bet> getBets() { return bets; }

        public void setBets(List<Bet> bets) { this.bets = bets; }

        public boolean isBeingEdited() { return beingEdited; }

        public void setBeingEdited(boolean beingEdited) { this.beingEdited = beingEdited; }

        public boolean isSelected() { return selected; }

        public void setSelected(boolean selected) { this.selected = selected; }
    }
}
