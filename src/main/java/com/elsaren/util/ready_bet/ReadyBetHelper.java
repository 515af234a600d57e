/*
 * Suggests a default stake and an ordered list of quotes for a quick-bet feature, based on the
 * user's bet history, and keeps related flags in SharedPreferences. Stakes are averaged the same
 * way in setLastOperationsInfo and getMeanBet: take the mean, drop amounts above 1.5 times it,
 * average the rest, add 15%, and round up to a multiple of 50 for "RUB". filterSubcategories sorts
 * history bets into totals, outcomes and handicaps and counts which side the user picked in each
 * group. It then builds per-group quote lists through getQuoteByType, orders the groups by those
 * counts, and appends one default quote per subcategory. makeDalayedBet shows a confirmation
 * dialog on its first call and afterwards opens the progress dialog directly.
 */
package com.elsaren.util.ready_bet;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.line.Quote;
import com.elsaren.model.line.Subcategory;
import com.elsaren.model.response.ClientOperationsResponse;
import com.elsaren.ui.fragment.dialogs.ReadyBetProgressDialog;
import com.elsaren.util.BetHistoryManager;
import com.elsaren.util.listeners.Callback;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReadyBetHelper {

    /**
     * Selectors for getQuoteByType; the QuoteType annotation below limits its type argument to
     * these seven values.
     */
    public static final int TOTAL_MORE_QUOTE_TYPE = 0;
    public static final int TOTAL_LESS_QUOTE_TYPE = 1;
    public static final int OUTCOME_FAVORITE_QUOTE_TYPE = 2;
    public static final int OUTCOME_OUTSIDER_QUOTE_TYPE = 3;
    public static final int OUTCOME_DRAW_QUOTE_TYPE = 4;
    public static final int ALLOWANCE_FAVORITE_QUOTE_TYPE = 5;
    public static final int ALLOWANCE_OUTSIDER_QUOTE_TYPE = 6;

    /**
     * Minimum number of history bets a group, and each side within it, needs before it affects the
     * suggestions.
     */
    private static final int BETS_FOR_PREPARE_COUNT = 3;

    /**
     * Every stored value goes through this preferences object under fixed string keys.
     */
    SharedPreferences prefs;

    public ReadyBetHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }


    /**
     * Computes a stake from server operations and stores it under MIDDLE_USER_AMOUNT_KEY;
     * getMeanBet uses it while local history has fewer than three items. Example: sums 100, 200,
     * 900 give mean 400 and threshold 600, so 900 is dropped; (300 / 2) * 1.15 = 172.5, and for
     * RUB 172.5 - 22.5 + 50 = 200.
     */
    public void setLastOperationsInfo(List<ClientOperationsResponse.Operation> operations) {
        double middleAmount = 0;
        for(ClientOperationsResponse.Operation operation : operations) {
            middleAmount += operation.getBetSum();
        }

        // The outlier threshold is 1.5 times the mean of all sums.
        middleAmount /= operations.size();
        middleAmount *= 1.5;

        double correctAmount = 0.0;
        int incorrectedResulCount = 0;

        for(ClientOperationsResponse.Operation operation : operations) {
            // Zero sums are excluded like outliers, so they count in neither the kept total nor
            // the divisor.
            if(operation.getBetSum() != 0 && operation.getBetSum() <= middleAmount) {
                correctAmount += operation.getBetSum();
            }
            else {
                incorrectedResulCount++;
            }
        }

        // Averages only the kept sums, then adds 15%.
        correctAmount = (correctAmount / (operations.size() - incorrectedResulCount)) * 1.15;

        // For RUB the stake is at least 50 and otherwise rounded up to the next multiple of 50; an
        // exact multiple still gains 50, so 150 becomes 200.
        if (MeldalorApplication.getAuthManager().getCurrency().equals("RUB")) {
            if (correctAmount <= 50) {
                correctAmount = 50.0;
            } else {
                double dif = correctAmount % 50;
                correctAmount = correctAmount - dif + 50;
            }
        }

        // Stored as a float, so the double result loses precision here.
        prefs.edit().putFloat("MIDDLE_USER_AMOUNT_KEY", new Double(correctAmount).floatValue()).apply();

    }

    /**
     * Returns 0 when ready bet is disabled in the host catalog. With no history it returns 50 for
     * RUB and 0 otherwise. With fewer than three history items and a stored value, it returns the
     * value from setLastOperationsInfo; otherwise it recomputes from coupon amounts.
     */
    public float getMeanBet() {
        float middleAmount = 0;

        if(MeldalorApplication.getHostCatalog().isReadyBetEnabled()) {
            List<BetHistoryManager.HistoryItem> items = MeldalorApplication.getBetHistoryManager().getItems();
            if(items == null || items.size() == 0) {
                middleAmount = MeldalorApplication.getAuthManager().getCurrency().equals("RUB") ? 50 : 0;
            }
            else {

                // A stored 0.0 counts as unset, so even one or two items fall through to the
                // calculation below.
                if (prefs.getFloat("MIDDLE_USER_AMOUNT_KEY", 0.0f) != 0.0f && items.size() < BETS_FOR_PREPARE_COUNT) {
                    middleAmount = prefs.getFloat("MIDDLE_USER_AMOUNT_KEY", 0.0f);
                } else {
                    double amount = 0;
                    int j;
                    for (j = 0; j < items.size(); j++) {
                        BetHistoryManager.HistoryItem item = items.get(j);
                        amount += item.getCouponAmount();
                    }

                    amount /= items.size();
                    // Coupons above this threshold are treated as outliers and skipped in the
                    // second pass.
                    amount *= 1.5; //threshold for outlier values

                    double totalAmount = 0.0;
                    int incorrectedResultsCount = 0;
                    for (j = 0; j < items.size(); j++) {
                        //correct values
                        BetHistoryManager.HistoryItem item = items.get(j);
                        // Unlike setLastOperationsInfo, zero amounts are kept here and lower the
                        // average.
                        if (item.getCouponAmount() <= amount) {
                            totalAmount += item.getCouponAmount();
                        } else {
                            incorrectedResultsCount++;
                        }
                    }
                    // Example: coupons 10, 20, 30, 200 give mean 65 and threshold 97.5, so 200 is
                    // dropped; (60 / 3) * 1.15 = 23, which RUB raises to 50.
                    totalAmount = (totalAmount / (items.size() - incorrectedResultsCount)) * 1.15;

                    if (MeldalorApplication.getAuthManager().getCurrency().equals("RUB")) {
                        if (totalAmount <= 50) {
                            totalAmount = 50.0;
                        } else {
                            double dif = totalAmount % 50;
                            totalAmount = totalAmount - dif + 50;
                        }
                    }
                    // Narrowed to float to match the return type.
                    middleAmount = (float) totalAmount;
                }
            }
        }
        return middleAmount;
    }

    public void setPrevMiddleAmount(float amount) {
        prefs.edit().putFloat("PREV_MIDDLE_USER_AMOUNT_KEY", amount).apply();
    }

    /**
     * Returns 0.0 when no previous amount was ever stored.
     */
    public float getPrevMiddleAmount() {
        return prefs.getFloat("PREV_MIDDLE_USER_AMOUNT_KEY", 0.0f);
    }

    public void setReadyBetVisibility(boolean isVisible) {
        prefs.edit().putBoolean("IS_READY_BET_VISIBLE_KEY", isVisible).apply();
    }

    public boolean getReadyBetVisibility() {
        // Defaults to visible when nothing has been stored yet.
        return prefs.getBoolean("IS_READY_BET_VISIBLE_KEY", true);
    }

    public void setFastBetDialogWasShowed(boolean isVisible) {
        prefs.edit().putBoolean("IS_FAST_BET_DIALOG_WAS_SHOWED_KEY", isVisible).apply();
    }

    public boolean getFastBetDialogWasShowed() {
        // Defaults to false, so the first makeDalayedBet call shows the confirmation dialog.
        return prefs.getBoolean("IS_FAST_BET_DIALOG_WAS_SHOWED_KEY", false);
    }

    /**
     * Fallback ordering with one quote per subcategory, in input order. For a main subcategory it
     * is the first element of the outcome helper's list, which is the lower-priced team, possibly
     * null. For others it is the lowest-value quote.
     */
    private List<Quote> filterSubcategoriesWithNoHistory(List<Subcategory> subcategories) {
        List<Quote> quotes = new ArrayList<>();

        for (Subcategory subcategory : subcategories) {
            if (subcategory.isMain()) {
                quotes.add(getFavoriteAndOutsideQuotesForOutcomeItems(subcategory).get(0));
            } else {
                quotes.add(getFavoriteAndOutsideQuotes(subcategory).get(0));
            }
        }
        return quotes;
    }

    /**
     *
     * TOTALS:
     *  TOTAL_MORE_QUOTE_TYPE = 0;                >
     *  TOTAL_LESS_QUOTE_TYPE = 1;                <
     *
     * OUTCOMES:
     *  OUTCOME_FAVORITE_QUOTE_TYPE = 2;          Фаворит
     *  OUTCOME_OUTSIDER_QUOTE_TYPE = 3;          Аутсайдер
     *  OUTCOME_DRAW_QUOTE_TYPE = 4;              Ничья
     *
     * ALLOWANCES:
     *  ALLOWANCE_FAVORITE_QUOTE_TYPE = 5;        Фора фаворита
     *  ALLOWANCE_OUTSIDER_QUOTE_TYPE = 6;        Фора аутсайдера
     *
     *
     */


    public List<Quote> filterSubcategories(List<Subcategory> subcategories) {
        // History drives the ordering below; a null list skips straight to the fallback at the
        // end.
        List<BetHistoryManager.HistoryItem> items = MeldalorApplication.getBetHistoryManager().getItems();

        List<Quote> totalList = new ArrayList<>();
        List<Quote> outcomeList = new ArrayList<>();
        List<Quote> allowanceList = new ArrayList<>();
        List<Quote> resultQuoteList = new ArrayList<>();


        // First pass rewrites display fields on the caller's own Quote objects, so these changes
        // persist after the call.
        for (Subcategory subcategory : subcategories) {
            for (Quote quote : subcategory.getQuotes()) {
                // The character class removes every non-word character and digit, so a name like
                // "Total 2.5" becomes "Total".
                quote.subcategoryName = subcategory.getName().replaceAll("[\\W|\\d]", "");

                String quoteName = quote.getCartQuoteName();
                if (subcategory.isTotal()) {
                    // We can get from bet quote value '> 2.5' and '< 2.5'. We must replace it by Over/Under
                    quoteName = quoteName.replaceAll(">", MeldalorApplication.getContext().getString(R.string.string_Over));
                    quoteName = quoteName.replaceAll("<", MeldalorApplication.getContext().getString(R.string.string_Under));
                    quote.quoteName = quoteName;
                } else if (subcategory.isMain()) {
                    quote.quoteName = quoteName;
                } else if (subcategory.isHand()) {
                    // Handicap names get their parameter appended after a space.
                    quote.quoteName = quote.getCartQuoteName() + " " + quote.getParam();
                }
            }
        }

        // An empty history list still enters this branch, but every count stays 0, so it ends in
        // the fallback.
        if(items != null) {

            List<BetHistoryManager.HistoryItem> totalHistoryItems = new ArrayList<>();
            List<BetHistoryManager.HistoryItem> outcomeHistoryItems = new ArrayList<>();
            List<BetHistoryManager.HistoryItem> allowanceHistoryItems = new ArrayList<>();
            // Bets with no bet or no subcategory are ignored. Each bet lands in at most one group,
            // checked in main, hand, total order.
            for (BetHistoryManager.HistoryItem item : items) {
                if (item.getWrapper().getBet() != null && item.getWrapper().getBet().getSubcategory() != null) {
                    Subcategory subcategory = item.getWrapper().getBet().getSubcategory();

                    if (subcategory.isMain()) {
                        outcomeHistoryItems.add(item);
                    } else if (subcategory.isHand()) {
                        allowanceHistoryItems.add(item);
                    }
                    else if (subcategory.isTotal()) {
                        totalHistoryItems.add(item);
                    }
                }
            }


            int totalMoreHistoryItemsCount = 0;
            int totalLessHistoryItemsCount = 0;
            //TOTALS
            if (totalHistoryItems.size() >= BETS_FOR_PREPARE_COUNT) {
                for (BetHistoryManager.HistoryItem item : totalHistoryItems) {
                    if (item.getWrapper().getBet().getQuote().getCartQuoteName().contains(">")) {
                        totalMoreHistoryItemsCount++;
                    }
                    else if (item.getWrapper().getBet().getQuote().getCartQuoteName().contains("<")) {
                        totalLessHistoryItemsCount++;
                    }
                }

                // Each side with at least three bets contributes its matching current quote. When
                // both qualify, the more frequent side goes first and a tie puts Under first. For
                // example, 5 over and 3 under give [over, under].
                if(totalMoreHistoryItemsCount >= BETS_FOR_PREPARE_COUNT && totalLessHistoryItemsCount >= BETS_FOR_PREPARE_COUNT) {
                    if(totalMoreHistoryItemsCount > totalLessHistoryItemsCount) {
                        totalList.add(getQuoteByType(subcategories, TOTAL_MORE_QUOTE_TYPE));
                        totalList.add(getQuoteByType(subcategories, TOTAL_LESS_QUOTE_TYPE));
                    }
                    else {
                        totalList.add(getQuoteByType(subcategories, TOTAL_LESS_QUOTE_TYPE));
                        totalList.add(getQuoteByType(subcategories, TOTAL_MORE_QUOTE_TYPE));
                    }
                }
                else if(totalMoreHistoryItemsCount >= BETS_FOR_PREPARE_COUNT){
                    totalList.add(getQuoteByType(subcategories, TOTAL_MORE_QUOTE_TYPE));
                }
                else if(totalLessHistoryItemsCount >= BETS_FOR_PREPARE_COUNT){
                    totalList.add(getQuoteByType(subcategories, TOTAL_LESS_QUOTE_TYPE));
                }
            }

            int outcomeFavoriteHistoryItemsCount = 0;
            int outcomeOutsiderHistoryItemsCount = 0;
            int outcomeDrawHistoryItemsCount = 0;

            //OUTCOMES
            if (outcomeHistoryItems.size() >= BETS_FOR_PREPARE_COUNT) {

                for (BetHistoryManager.HistoryItem item : outcomeHistoryItems) {
                    // Favourite and outsider here are the lowest- and highest-value quotes across
                    // the whole subcategory, while the draw is the last element of the outcome
                    // helper's list.
                    List<Quote> quotes = getFavoriteAndOutsideQuotes(item.getWrapper().getBet().getSubcategory());

                    Quote favorite = quotes.get(0);
                    Quote outsider = quotes.get(1);

                    quotes = getFavoriteAndOutsideQuotesForOutcomeItems(item.getWrapper().getBet().getSubcategory());

                    Quote draw;
                    if(quotes.isEmpty()) {
                        draw = null;
                    }
                    else {
                        draw = quotes.get(quotes.size() - 1);
                    }

                    // Matching uses exact double equality with the coupon's quote. The checks run
                    // favourite, outsider, draw, so a bet counts for at most one side.
                    if(favorite != null && favorite.getValue() == item.getCouponQuote()) {
                        outcomeFavoriteHistoryItemsCount++;
                    }
                    else if(outsider != null && outsider.getValue() == item.getCouponQuote()) {
                        outcomeOutsiderHistoryItemsCount++;
                    }
                    else if(draw != null && draw.getValue() == item.getCouponQuote()) {
                        outcomeDrawHistoryItemsCount++;
                    }
                }

                if(outcomeFavoriteHistoryItemsCount >= BETS_FOR_PREPARE_COUNT && outcomeOutsiderHistoryItemsCount >= BETS_FOR_PREPARE_COUNT) {
                    if(outcomeFavoriteHistoryItemsCount > outcomeOutsiderHistoryItemsCount) {
                        outcomeList.add(getQuoteByType(subcategories, OUTCOME_FAVORITE_QUOTE_TYPE));
                        outcomeList.add(getQuoteByType(subcategories, OUTCOME_OUTSIDER_QUOTE_TYPE));
                    }
                    else {
                        outcomeList.add(getQuoteByType(subcategories, OUTCOME_OUTSIDER_QUOTE_TYPE));
                        outcomeList.add(getQuoteByType(subcategories, OUTCOME_FAVORITE_QUOTE_TYPE));
                    }
                }
                else if(outcomeFavoriteHistoryItemsCount >= BETS_FOR_PREPARE_COUNT){
                    outcomeList.add(getQuoteByType(subcategories, OUTCOME_FAVORITE_QUOTE_TYPE));
                }
                else if(outcomeOutsiderHistoryItemsCount >= BETS_FOR_PREPARE_COUNT){
                    outcomeList.add(getQuoteByType(subcategories, OUTCOME_OUTSIDER_QUOTE_TYPE));
                }

                // The draw is judged on its own count and appended after any team quotes.
                if(outcomeDrawHistoryItemsCount >= BETS_FOR_PREPARE_COUNT){
                    outcomeList.add(getQuoteByType(subcategories, OUTCOME_DRAW_QUOTE_TYPE));
                }
            }

            int allowanceFavoriteHistoryItemsCount = 0;
            int allowanceOutsiderHistoryItemsCount = 0;

            //ALLOWANCE
            if (allowanceHistoryItems.size() >= BETS_FOR_PREPARE_COUNT) {

                // Handicap sides are found the same way, by lowest and highest value in the bet's
                // subcategory.
                for (BetHistoryManager.HistoryItem item : allowanceHistoryItems) {
                    List<Quote> quotes = getFavoriteAndOutsideQuotes(item.getWrapper().getBet().getSubcategory());

                    Quote favorite = quotes.get(0);
                    Quote outsider = quotes.get(1);

                    if(favorite.getValue() == item.getCouponQuote()) {
                        allowanceFavoriteHistoryItemsCount++;
                    }
                    else if(outsider.getValue() == item.getCouponQuote()) {
                        allowanceOutsiderHistoryItemsCount++;
                    }
                }

                if(allowanceFavoriteHistoryItemsCount >= BETS_FOR_PREPARE_COUNT && allowanceOutsiderHistoryItemsCount >= BETS_FOR_PREPARE_COUNT) {
                    if(allowanceFavoriteHistoryItemsCount > allowanceOutsiderHistoryItemsCount) {
                        allowanceList.add(getQuoteByType(subcategories, ALLOWANCE_FAVORITE_QUOTE_TYPE));
                        allowanceList.add(getQuoteByType(subcategories, ALLOWANCE_OUTSIDER_QUOTE_TYPE));
                    }
                    else {
                        allowanceList.add(getQuoteByType(subcategories, ALLOWANCE_OUTSIDER_QUOTE_TYPE));
                        allowanceList.add(getQuoteByType(subcategories, ALLOWANCE_FAVORITE_QUOTE_TYPE));
                    }
                }
                else if(allowanceFavoriteHistoryItemsCount >= BETS_FOR_PREPARE_COUNT){
                    allowanceList.add(getQuoteByType(subcategories, ALLOWANCE_FAVORITE_QUOTE_TYPE));
                }
                else if(allowanceOutsiderHistoryItemsCount >= BETS_FOR_PREPARE_COUNT){
                    allowanceList.add(getQuoteByType(subcategories, ALLOWANCE_OUTSIDER_QUOTE_TYPE));
                }
            }

            // Group weights are the numbers of matched bets, so history bets that matched no side
            // do not count.
            int resultTotalItemsCount = totalMoreHistoryItemsCount + totalLessHistoryItemsCount;
            int resultOutcomeItemsCount = outcomeFavoriteHistoryItemsCount + outcomeOutsiderHistoryItemsCount +
                    outcomeDrawHistoryItemsCount;
            int resultAllowanceItemsCount = allowanceFavoriteHistoryItemsCount + allowanceOutsiderHistoryItemsCount;

            // When no group has three matched bets, the history is ignored entirely.
            if(resultTotalItemsCount < BETS_FOR_PREPARE_COUNT &&
                    resultOutcomeItemsCount < BETS_FOR_PREPARE_COUNT &&
                    resultAllowanceItemsCount < BETS_FOR_PREPARE_COUNT) {
                return filterSubcategoriesWithNoHistory(subcategories);
            }
            else {
                List<ResultQuoteAllocation> quoteAllocations = new ArrayList<>();
                quoteAllocations.add(new ResultQuoteAllocation(resultTotalItemsCount, totalList));
                quoteAllocations.add(new ResultQuoteAllocation(resultOutcomeItemsCount, outcomeList));
                quoteAllocations.add(new ResultQuoteAllocation(resultAllowanceItemsCount, allowanceList));
                // Ascending sort, so the group with the fewest matched bets comes first.
                // Collections.sort is stable, so equal counts keep the order totals, outcomes,
                // handicaps.
                Collections.sort(quoteAllocations);

                for(ResultQuoteAllocation allocation : quoteAllocations) {
                    resultQuoteList.addAll(allocation.quoteList);
                }

                // Fallback quotes are appended after the history-based ones, skipping any already
                // present by Quote.equals.
                List<Quote> quoteList = filterSubcategoriesWithNoHistory(subcategories);

                // Null entries are dropped; getQuoteByType yields null when no subcategory
                // matches, and the outcome helper can contain nulls.
                Iterables.removeIf(resultQuoteList, Predicates.isNull());
                Iterables.removeIf(quoteList, Predicates.isNull());

                for(Quote quote : quoteList) {
                    if(!resultQuoteList.contains(quote)) {
                        resultQuoteList.add(quote);
                    }
                }
            }
        }
        else {
            resultQuoteList = filterSubcategoriesWithNoHistory(subcategories);
        }

        return resultQuoteList;
    }

    /**
     * Scans subcategories in order and returns the quote from the first one that fits the type, or
     * null when none does. Outcome types read the main subcategory through the outcome helper,
     * handicap types use the lowest- and highest-value quotes, and total types take the first
     * quote whose cart name has '>' or '<'.
     */
    private Quote getQuoteByType(List<Subcategory> subcategories, @QuoteType int type) {

        for (Subcategory subcategory : subcategories) {

            switch (type) {

                case OUTCOME_FAVORITE_QUOTE_TYPE:
                case OUTCOME_OUTSIDER_QUOTE_TYPE:
                    if(subcategory.isMain()) {
                        List<Quote> quoteList = getFavoriteAndOutsideQuotesForOutcomeItems(subcategory);
                        // When the list holds a single entry, the outsider request also gets index
                        // 0.
                        return type == OUTCOME_FAVORITE_QUOTE_TYPE ||  quoteList.size() == 1
                            ? quoteList.get(0) : quoteList.get(1);
                    }
                    // Leaves only the switch; the quote loop below matches nothing for this type,
                    // so the scan continues with the next subcategory.
                    break;

                case OUTCOME_DRAW_QUOTE_TYPE:
                    if(subcategory.isMain()) {
                        List<Quote> quoteList = getFavoriteAndOutsideQuotesForOutcomeItems(subcategory);
                        // The draw is taken as the last entry, which may be null when the draw's
                        // value is 0.0.
                        return quoteList.get(quoteList.size() - 1);
                    }
                    break;

                case ALLOWANCE_FAVORITE_QUOTE_TYPE:
                case ALLOWANCE_OUTSIDER_QUOTE_TYPE:
                    if(subcategory.isHand()) {
                        List<Quote> quotes = getFavoriteAndOutsideQuotes(subcategory);
                        return type == ALLOWANCE_FAVORITE_QUOTE_TYPE || quotes.size() == 1
                                ? quotes.get(0) : quotes.get(1);
                    }
                    break;
            }

            // Only the two total types are resolved here, by scanning quotes within a total
            // subcategory.
            for (Quote quote : subcategory.getQuotes()) {

                switch (type) {
                    case TOTAL_MORE_QUOTE_TYPE:
                        if (subcategory.isTotal() && quote.getCartQuoteName().contains(">")) {
                            return quote;
                        }
                        break;
                    case TOTAL_LESS_QUOTE_TYPE:
                        if (subcategory.isTotal() && quote.getCartQuoteName().contains("<")) {
                            return quote;
                        }
                        break;
                }
            }
        }
        return null;
    }

    /**
     * Returns [lowest-value quote, highest-value quote], or an empty list for a null subcategory
     * or one without quotes. Strict comparisons keep the earliest quote on ties. Example: values
     * 1.5, 4.0, 2.2 give [1.5, 4.0].
     */
    private List<Quote> getFavoriteAndOutsideQuotes(Subcategory subcategory) {
        List<Quote> quotes = new ArrayList<>();

        if(subcategory != null && subcategory.getQuotes().size() > 0) {
            Quote favoriteQuote = subcategory.getQuotes().get(0);
            // The outsider starts as a fresh Quote, so the first quote whose value exceeds that
            // default replaces it.
            Quote outSideQuote = new Quote();

            for(Quote quote : subcategory.getQuotes()) {
                if(quote.getValue() > outSideQuote.getValue()) {
                    outSideQuote = quote;
                }

                if(quote.getValue() < favoriteQuote.getValue()) {
                    favoriteQuote = quote;
                }
            }

            quotes.add(favoriteQuote);
            quotes.add(outSideQuote);
        }

        return quotes;
    }

    /**
     * Picks the quotes named "1", "2" and "X", orders the two teams lower value first, and appends
     * the draw last. Any of the three with value 0.0 becomes null. Example: 1 = 2.1, 2 = 1.8, X =
     * 3.3 gives [2, 1, X].
     */
    private List<Quote> getFavoriteAndOutsideQuotesForOutcomeItems(Subcategory subcategory) {
        List<Quote> quotes = new ArrayList<>();

        if(subcategory != null && subcategory.getQuotes().size() > 0) {
            Quote firstTeam = new Quote();
            Quote secondTeam = new Quote();
            Quote draw = new Quote();

            for(Quote quote : subcategory.getQuotes()) {
                // A later quote with the same name overwrites an earlier one.
                if(quote.getName().equals("1")) {
                    firstTeam = quote;
                }
                else if(quote.getName().equals("2")) {
                    secondTeam = quote;
                }
                else if(quote.getName().equals("X")) {
                    draw = quote;
                }
            }

            // When both team values are equal, neither branch runs and the list ends up holding
            // only the draw entry.
            if(firstTeam.getValue() < secondTeam.getValue()) {
                if(firstTeam.getValue() == 0.0) {
                    firstTeam = null;
                }

                if(secondTeam.getValue() == 0.0) {
                    secondTeam = null;
                }

                quotes.add(firstTeam);
                quotes.add(secondTeam);
            }
            else if(secondTeam.getValue() < firstTeam.getValue()) {
                if(firstTeam.getValue() == 0.0) {
                    firstTeam = null;
                }

                if(secondTeam.getValue() == 0.0) {
                    secondTeam = null;
                }

                quotes.add(secondTeam);
                quotes.add(firstTeam);
            }

            if(draw.getValue() == 0.0) {
                draw = null;
            }

            // The draw, possibly null, always takes the last position, which getQuoteByType relies
            // on for OUTCOME_DRAW_QUOTE_TYPE.
            quotes.add(draw);
        }

        return quotes;
    }

    /**
     * On the first call it asks for confirmation, and only the positive button opens the progress
     * dialog with the callback. On later calls it opens the progress dialog directly.
     */
    public void makeDalayedBet(final Callback callback, Context context, final FragmentManager manager) {
        if (!getFastBetDialogWasShowed()) {
            final MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .title(R.string.string_MakingTapNBetQuestion)
                    .content(R.string.string_MakingTapNBetAlert)
                    .positiveText(R.string.general_Yes)
                    .negativeText(R.string.general_Cancel)
                    .cancelable(true)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            ReadyBetProgressDialog.getInstance(callback).show(manager, null);
                        }
                    })
                    .build();

            dialog.show();

            // Set right after showing, not on confirm, so cancelling the dialog still skips it on
            // later calls.
            setFastBetDialogWasShowed(true);
        } else {
            ReadyBetProgressDialog.getInstance(callback).show(manager, null);
        }
    }

    /**
     * Lint-checked constraint that restricts getQuoteByType's type argument to the seven constants
     * above.
     */
    @IntDef({TOTAL_MORE_QUOTE_TYPE, TOTAL_LESS_QUOTE_TYPE, OUTCOME_FAVORITE_QUOTE_TYPE, OUTCOME_OUTSIDER_QUOTE_TYPE,
            OUTCOME_DRAW_QUOTE_TYPE, ALLOWANCE_FAVORITE_QUOTE_TYPE, ALLOWANCE_OUTSIDER_QUOTE_TYPE})
    public @interface QuoteType {}

    /**
     * Pairs a group's matched-bet count with its quote list for sorting. It uses raw Comparable,
     * so compareTo casts its argument and must only receive other instances.
     */
    private class ResultQuoteAllocation implements Comparable{
        private int totalItemsCount;
        private List<Quote> quoteList;

        public ResultQuoteAllocation(int totalItemsCount, List<Quote> quoteList) {
            this.totalItemsCount = totalItemsCount;
            this.quoteList = quoteList;
        }

        @Override
        public int compareTo(Object another) {
            int anotherItemsCount = ((ResultQuoteAllocation) another).totalItemsCount;
            // Orders by count ascending, returning -1, 0 or 1.
            return (this.totalItemsCount < anotherItemsCount) ? -1 : (this.totalItemsCount == anotherItemsCount) ? 0 : 1;
        }
    }
}
