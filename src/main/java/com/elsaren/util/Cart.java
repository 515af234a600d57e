/*
 * Keeps the betting cart as a list of Bet objects and saves it as JSON in SharedPreferences under
 * "MeldalorCart" after every change; the constructor loads the saved list first. Lookups match
 * bets by event id, falling back to the parent id when the id is 0, or by event id plus quote id
 * for coupon entries. updateBet finds a bet related to the incoming one through the event
 * hierarchy and swaps it in place, or appends when none is related. Server change lists and
 * coupons are applied through update, which clears blocked flags before delegating each entry to
 * Bet.applyChange.
 */
package com.elsaren.util;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.bets.Coupon;
import com.elsaren.model.bets.PlaceBetBody;
import com.elsaren.model.core.Error;
import com.elsaren.model.line.Event;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class Cart {

    public final static int CART_BET_MAX = 30;
    public final static int CART_SYSTEM_BET_MAX = 16;
    /**
     * Storage that saveBets writes to and loadBets reads from.
     */
    @NonNull
    private final SharedPreferences prefs;
    @NonNull
    private final Gson gson;
    /**
     * The synchronized wrapper guards single calls only; the synchronized methods of this class
     * also lock the Cart, so multi-step edits run as one unit.
     */
    @NonNull
    private List<Bet> bets = Collections.synchronizedList(new ArrayList<>());

    /**
     * Loads the saved bets at once, so the cart holds the stored bets as soon as it is created.
     */
    public Cart(@NonNull SharedPreferences prefs) {
        this.prefs = prefs;
        this.gson = new Gson();
        loadBets();
    }

    @NonNull
    public List<Bet> getBets() {
        return bets;
    }

    /**
     * Returns the first bet whose key equals eventId, where the key is the event id or, when that
     * id is 0, the parent id. Example: a bet on an event with id 0 and parent 42 is found by
     * getBet(42). Returns null when no bet matches.
     */
    public Bet getBet(long eventId) {
        for(int i = 0; i < bets.size(); i++) {
            Bet bet = bets.get(i);
            long betEventId = bet.getEvent().getId() != 0
                    ? bet.getEvent().getId()
                    : bet.getEvent().getParentId();
            if(betEventId == eventId) return bet;
        }
        return null;
    }

    /**
     * Collects the quote ids of all bets keyed to eventId, with the same id-or-parent rule as
     * getBet; an empty result comes back as null, not as an empty set.
     */
    @Nullable
    public Set<Integer> getBetFactorIds(long eventId) {
        Set<Integer> result = new HashSet<>();

        for(int i = 0; i < bets.size(); i++) {
            Bet bet = bets.get(i);
            long betEventId = bet.getEvent().getId() != 0
                    ? bet.getEvent().getId()
                    : bet.getEvent().getParentId();
            if(betEventId == eventId) {
                result.add(bet.getQuote().getId());
            }
        }
        if(result.isEmpty()) return null;
        else return result;
    }

    /**
     * Returns the first bet in list order that is related to newBet: same event, one event is the
     * other's root parent, both share a non-zero root parent, or their full ancestor chains
     * overlap through lineManager. Returns null if none is related.
     */
    @Nullable
    public Bet getBetOrParent(@NonNull Bet newBet, @Nullable LineManager lineManager) {
        boolean hasRelations;
        for(int i = 0; i < bets.size(); i++) {
            Bet bet = bets.get(i);
            // event id status
            hasRelations = newBet.getEvent().getId() == bet.getEvent().getId()
                    // new event is a parent of bet event status
                    || newBet.getEvent().getId() == bet.getEvent().getRootParentId()
                    // new event is a child of bet event status
                    || newBet.getEvent().getRootParentId() == bet.getEvent().getId()
                    // events are siblings status
                    || (newBet.getEvent().getRootParentId() != 0
                    && newBet.getEvent().getRootParentId() == bet.getEvent().getRootParentId())
                    //  events are siblings over grandparent hierarchy
                    || hasRelations(bet, newBet, lineManager);
            if(hasRelations) return bet;
        }
        return null;
    }

    /**
     * Walks each event up its parent chain through lineManager, collecting every id including the
     * event's own, and reports a relation when the two sets share any id. Example: event 7 with
     * parent 3 and event 9 with parent 3 give {7, 3} and {9, 3}, which share 3. Without a
     * lineManager the result is always false.
     */
    private boolean hasRelations(Bet oldBet, Bet newBet, LineManager lineManager) {
        boolean hasRelations = false;
        if(lineManager != null) {
            Set<Integer> oldBetHierarchy = new HashSet<>();
            Set<Integer> newBetHierarchy = new HashSet<>();
            Event event = lineManager.getEventById(oldBet.getEvent().getId());
            while(event != null) {
                oldBetHierarchy.add(event.getId());
                event = lineManager.getEventById(event.getParentId());
            }
            event = lineManager.getEventById(newBet.getEvent().getId());
            while(event != null) {
                newBetHierarchy.add(event.getId());
                event = lineManager.getEventById(event.getParentId());
            }

            hasRelations = !Collections.disjoint(oldBetHierarchy, newBetHierarchy);
        }
        return hasRelations;
    }

    public int getIndexOfBet(Bet bet) {
        return bets.indexOf(bet);
    }

    public synchronized void update(List<Error.Change> changes) {
        update(changes, false);
    }

    /**
     * Blocked flags are reset first, so after this pass hasBlockedEvents reports only what
     * applyChange leaves set. Changes of type 5 or 9 drop the bet unless retainRemoved is true;
     * other types update it. Changes for events not in the cart are skipped.
     */
    public synchronized void update(List<Error.Change> changes, boolean retainRemoved) {
        unblockEvents();
        for(Error.Change change : changes) {
            Bet bet = getBet(change.getEventId());
            if(bet != null) {
                if(change.getType() == 5 || change.getType() == 9) {
                    if(!retainRemoved) bets.remove(bet);
                } else {
                    bet.applyChange(change);
                }
            }
        }
        saveBets();
    }

    /**
     * Coupon entries are matched by event id and quote id; entries with no matching bet are
     * ignored.
     */
    public synchronized void update(Coupon coupon) {
        unblockEvents();
        for(Coupon.BetWrapper betWrapper : coupon.getBets()) {
            Bet bet = getBetByWrapper(betWrapper);
            if(bet != null) bet.applyChange(betWrapper);
        }
        saveBets();
    }

    public void unblockEvents() {
        for(Bet bet : bets) bet.getEvent().setBlocked(false);
    }

    public synchronized boolean containsBet(Bet bet) {
        return bets.contains(bet);
    }

    public synchronized boolean containsEvent(Event event) {
        for(Bet bet : bets) {
            if(bet.getEvent().getId() == event.getId()) return true;
        }
        return false;
    }

    /**
     * Returns null both for the last bet and for a bet not in the cart.
     */
    public synchronized Bet getNextBet(Bet bet) {
        int index = bets.indexOf(bet);
        if((index >= 0) && (index < (bets.size() - 1))) {
            return bets.get((index + 1));
        } else {
            return null;
        }
    }

    public synchronized void deleteBet(int position) {
        bets.remove(position);
        saveBets();
    }

    public synchronized void deleteBet(Bet bet) {
        bets.remove(bet);
        saveBets();
    }

    public synchronized void deleteBets(Iterable<Bet> betsToDelete) {
        for(Bet bet : betsToDelete) {
            bets.remove(bet);
        }
        saveBets();
    }

    /**
     * Removes every bet whose event id and quote id match a coupon entry. Like the other delete
     * methods it calls saveBets, so the stored copy no longer holds these bets.
     */
    public synchronized void deleteBets(Coupon coupon) {
        for(Coupon.BetWrapper betWrapper : coupon.getBets()) {
            for(ListIterator<Bet> iter = bets.listIterator(); iter.hasNext(); ) {
                Bet bet = iter.next();
                if((betWrapper.getEventId() == bet.getEvent().getId())
                        && (betWrapper.getFactor() == bet.getQuote().getId())) {
                    iter.remove();
                }
            }
        }
        saveBets();
    }

    @Nullable
    public synchronized Bet getBetByWrapper(Coupon.BetWrapper betWrapper) {
        for(Bet bet : bets) {
            if((betWrapper.getEventId() == bet.getEvent().getId())
                    && (betWrapper.getFactor() == bet.getQuote().getId())) {
                return bet;
            }
        }
        return null;
    }

    /**
     * Returns LIMIT_EXCEEDED and changes nothing once the cart holds CART_BET_MAX (30) bets.
     */
    public synchronized UpdateResult addBet(Bet bet) {
        UpdateResult updateResult;

        if(bets.size() >= CART_BET_MAX) {
            updateResult = UpdateResult.LIMIT_EXCEEDED;
        } else {
            // Only this overload logs the analytics event; the positional overload used for
            // replacements does not.
            Bundle params = new Bundle();
            params.putString("customCategory", "Bet");
            params.putString("customAction", "Cart Add");
            params.putString("customLabel", String.valueOf(bet.getEvent().getSportKind()));
            params.putString("pCurrency", MeldalorApplication.getAuthManager().getCurrency());

            FirebaseAnalytics.getInstance(MeldalorApplication.getContext()).logEvent("customEvent", params);

            bets.add(bet);
            saveBets();
            updateResult = UpdateResult.ADDED;
            // New bets go at the end, so with 4 bets already stored the position is 4.
            updateResult.setPosition(bets.size() - 1);
        }
        return updateResult;
    }

    /**
     * Inserts at position and shifts later bets up; an index outside 0..size throws
     * IndexOutOfBoundsException from List.add.
     */
    public synchronized UpdateResult addBet(Bet bet, int position) {
        UpdateResult updateResult;
        if(bets.size() >= CART_BET_MAX) {
            updateResult = UpdateResult.LIMIT_EXCEEDED;
        } else {
            bets.add(position, bet);
            saveBets();
            updateResult = UpdateResult.ADDED;
            updateResult.setPosition(position);
        }
        return updateResult;
    }

    public synchronized UpdateResult updateBet(Bet bet) {
        return updateBet(bet, true);
    }

    public synchronized UpdateResult updateBet(Bet bet, boolean replace) {
        return updateBet(bet, null, replace);
    }

    /**
     * Returns ADDED when the bet is appended, REPLACED with the previous bet and its index when
     * one is swapped, LIMIT_EXCEEDED when an append hits the cap, or null if removal fails. The
     * one- and two-argument overloads pass no lineManager, so the ancestor-chain check is skipped.
     */
    public synchronized UpdateResult updateBet(Bet bet, @Nullable LineManager lineManager, boolean replace) {
        UpdateResult updateResult = null;
        // In replace mode the related bet is removed before the insert, so the size drops below
        // the cap and a swap in a full cart of 30 still succeeds.
        if(replace) {
            Bet oldBet = getBetOrParent(bet, lineManager);
            if(oldBet == null) {
                updateResult = addBet(bet);
            } else {
                int position = getBets().indexOf(oldBet);
                if(bets.remove(position) != null) {
                    if(addBet(bet, position) == UpdateResult.ADDED) {
                        updateResult = UpdateResult.REPLACED;
                        updateResult.setBet(oldBet);
                        updateResult.setPosition(position);
                    }
                }
            }
        } else {
            // Without replace, only an equal bet is swapped, re-inserted at its own index, and the
            // result carries that same bet.
            if(!getBets().contains(bet)) {
                updateResult = addBet(bet);
            } else {
                int position = getBets().indexOf(bet);
                if(bets.remove(bet)) {
                    if(addBet(bet, position) == UpdateResult.ADDED) {
                        updateResult = UpdateResult.REPLACED;
                        updateResult.setBet(bet);
                        updateResult.setPosition(position);
                    }
                }
            }
        }
        saveBets();
        return updateResult;
    }

    /**
     * Multiplies all quote values; an empty cart gives 1, and quotes 1.5 and 2.0 give 3.0.
     */
    public double getSumK() {
        double sumK = 1;
        for(Bet bet : bets) {
            sumK *= bet.getQuote().getValue();
        }
        return sumK;
    }

    public synchronized void clear() {
        bets.clear();
        saveBets();
    }

    @NonNull
    public PlaceBetBody getBetsRequestBody() {
        List<PlaceBetBody.BetWrapper> betWrappers = new ArrayList<>(bets.size());
        for(Bet bet : bets) betWrappers.add(new PlaceBetBody.BetWrapper(bet));

        return new PlaceBetBody(betWrappers);
    }

    /**
     * True only when the error carries at least one change and every change maps to a cart bet
     * whose autoRetry accepts it; the loop stops at the first refusal.
     */
    public boolean autoRetry(Error error) {
        if(error.getChanges() == null || error.getChanges().size() == 0) return false;

        for(Error.Change change : error.getChanges()) {
            Bet bet = getBet(change.getEventId());
            if(bet == null || !bet.autoRetry(change)) return false;
        }
        return true;
    }

    public boolean hasBlockedEvents() {
        for(Bet bet : bets) {
            if(bet.getEvent().isBlocked()) return true;
        }
        return false;
    }

    /**
     * Writes the whole list each time; apply commits the edit to disk in the background.
     */
    private void saveBets() {
        prefs.edit().putString("MeldalorCart", gson.toJson(this.bets)).apply();
    }

    /**
     * On a parse failure the error is logged and the list from the field initializer stays in
     * place, so the cart starts empty.
     */
    private void loadBets() {
        try {
            Type type = new TypeToken<List<Bet>>() {}.getType();
            // When nothing is stored yet, "[]" gives an empty list.
            String json = prefs.getString("MeldalorCart", "[]");
            this.bets = gson.fromJson(json, type);
        } catch(Exception e) {
            Log.e("Meldalor-Log", "Error loading bets", e);
        }
    }

    /**
     * Each constant is a single shared instance, so position and bet hold the values of the latest
     * add or update call and must be read right after it.
     */
    public enum UpdateResult {
        ADDED,
        REPLACED,
        LIMIT_EXCEEDED, REMOVED;

        private int position;
        private Bet bet;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public Bet getBet() {
            return bet;
        }

        public void setBet(Bet bet) {
            this.bet = bet;
        }
    }
}
