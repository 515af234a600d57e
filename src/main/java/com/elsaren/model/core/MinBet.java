/*
 * Holds server-given minimum stakes and derives the smallest allowed sum for a bet type, for all
 * single bets in a cart, and for a toto ticket. Single and express minimums come from odds through
 * minWin, system bets use minSystem directly, and toto bets scale minVariant with the number of
 * variants.
 */
package com.elsaren.model.core;

import com.elsaren.model.bets.Bet;
import com.elsaren.util.Cart;

public class MinBet {
    public static final int SINGLE = 1;
    public static final int EXPRESS = 2;
    public static final int SYSTEM = 3;
    private double minSystem;
    private double minVariant;
    private double minWin;
    private double minSingle;
    private double minExpress;
    private double minToto;

    public double getMinSingle() {
        return minSingle;
    }

    public void setMinSingle(double minSingle) {
        this.minSingle = minSingle;
    }

    public double getMinExpress() {
        return minExpress;
    }

    public void setMinExpress(double minExpress) {
        this.minExpress = minExpress;
    }

    public double getMinVariant() {
        return minVariant;
    }

    public void setMinVariant(double minVariant) {
        this.minVariant = minVariant;
    }

    public double getMinSystem() {
        return minSystem;
    }

    public void setMinSystem(double minSystem) {
        this.minSystem = minSystem;
    }

    public double getMinToto() {
        return minToto;
    }

    public void setMinToto(double minToto) {
        this.minToto = minToto;
    }

    public double getMinWin() {
        return minWin;
    }

    public void setMinWin(double minWin) {
        this.minWin = minWin;
    }

    /**
     * k is the odds: for non-system types the floor is minWin / (k - 1), then raised to minSingle
     * or minExpress. E.g. minWin 50, minSingle 30: k 2.0 gives max(50, 30) = 50, k 3.0 gives
     * max(25, 30) = 30. A type other than the three gets the minWin figure alone.
     */
    public double getMinBetSum(double k, int betType) {
        double result;
        if (betType == SYSTEM) {
            result = minSystem;
        } else {
            result = minWin / (k - 1.0);
        }
        switch (betType) {
            case SINGLE:
                result = Math.max(result, minSingle);
                break;
            case EXPRESS:
                result = Math.max(result, minExpress);
                break;
        }
        return result;
    }

    /**
     * Takes the largest single minimum over all cart bets, so one stake covers every bet; an empty
     * cart gives 0.
     */
    public double getMinSingleSum(Cart cart) {
        double result = 0;
        for (Bet bet : cart.getBets()) {
            result = Math.max(result, getMinBetSum(bet.getQuote().getValue(), SINGLE));
        }
        return result;
    }

    /**
     * E.g. minToto 20, minVariant 5 and 6 variants give max(20, 30) = 30.
     */
    public double getMinTotoSum(int bets) {
        return Math.max(minToto, minVariant * bets);
    }
}
