/*
 * Reports a bet added to, replaced in or removed from a cart; a replacement passes both bets.
 */
package com.elsaren.ui.fragment.helper;

import com.elsaren.model.bets.Bet;
import com.elsaren.util.Cart;

public interface CartCallback {

    void cartBetAdded(Cart cart, Bet bet);

    void cartBetReplaced(Cart cart, Bet bet, Bet sameBet);

    void cartBetRemoved(Cart cart, Bet bet);
}
