/*
 * Reports whether a change to a bet was accepted, blocked or expired, with flags for table reset
 * or fast bet.
 */
package com.elsaren.ui.fragment.helper;

import com.elsaren.model.bets.Bet;

public interface ChangesAcceptanceListener {
    void onChangeAccepted(Bet bet, boolean resetTable);
    void onChangeBlocked(Bet bet, boolean turnOffFastBet);
    void onChangeExpired(Bet bet);
}
