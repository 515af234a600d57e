package com.elsaren.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.elsaren.model.bets.Bet;

import java.util.List;

/**
 * Range of the total quote the express constructor may aim at. The picked bets already make up
 * part of the express, so the range scales with their combined quote.
 */
public class ExpressConstructorHelper {

    private static final double MIN_QUOTE = 2.0;
    private static final double MAX_QUOTE = 100.0;

    /**
     * From MIN_QUOTE to MAX_QUOTE times the product of the bets' quotes; 2 to 100 for no bets.
     */
    @NonNull
    public static Pair<Double, Double> minMaxQuote(@NonNull List<Bet> bets) {
        double product = 1;
        for (Bet bet : bets) {
            product *= bet.getQuote().getValue();
        }
        return new Pair<>(round(MIN_QUOTE * product), round(MAX_QUOTE * product));
    }

    /**
     * The preferred quote when it lies in the range; otherwise the range's geometric middle, e.g.
     * 14.14 for 2 to 100.
     */
    public static double initialQuote(@NonNull Pair<Double, Double> minMax, @Nullable Double preferred) {
        if (preferred != null && preferred >= minMax.first && preferred <= minMax.second) {
            return preferred;
        }
        return round(Math.sqrt(minMax.first * minMax.second));
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
