/*
 * Holds the TotoBet list and Auth given to its constructor, fixed after that; the list is stored
 * by reference, so later edits to it show through.
 */
package com.elsaren.model.bets;

import com.elsaren.model.profile.Auth;

import java.util.List;

public class PlaceTotoBody {
    private final List<TotoBet> bets;
    private final Auth auth;

    public PlaceTotoBody(List<TotoBet> bets, Auth auth) {
        this.bets = bets;
        this.auth = auth;
    }

    public List<TotoBet> getBets() {
        return bets;
    }

    public Auth getAuth() {
        return auth;
    }
}
