package com.elsaren.model.bets;

/**
 * The outcomes picked for one game of a toto drawing: the game's position in the drawing and the
 * picked outcome symbols, for example "1X".
 */
public class TotoBet {
    private final int position;
    private final String bet;

    public TotoBet(int position, String bet) {
        this.position = position;
        this.bet = bet;
    }

    public String getBet() {
        return bet;
    }
}
