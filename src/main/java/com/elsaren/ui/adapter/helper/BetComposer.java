package com.elsaren.ui.adapter.helper;

import com.elsaren.model.bets.Bet;
import com.elsaren.model.line.Quote;

/**
 * A mediator between quote of any bet kind and head of the bet itself
 */
public interface BetComposer {
    /**
     * Builds the bet to place from the chosen quote.
     */
    Bet composeBet(Quote quote);
}
