/*
 * Declares what a details view exposes: a map of expanded items keyed by string, and a way to show
 * one profile item. It also holds the shared types such views use. Each result enum pairs a server
 * code with a color and a label resource and finds a constant from its code through a static map.
 * ItemType maps tab positions to operation kinds, and EventMeta holds the data of one expanded
 * entry. All nested types are implicitly public and static because they live in an interface.
 */
package com.elsaren.ui.fragment.helper;

import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;

import com.elsaren.R;
import com.elsaren.ui.fragment.helper.commons.ProfileHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public interface Detalizable {

    Map<String, EventMeta> getExpandedItems();

    void showDetails(ProfileHelper.ItemInfo item);

    /**
     * The settlement state of a coupon as sent in JSON. RETURNED and CANCELLED reuse the pending
     * color.
     */
    enum CouponResult {
        NONE("none", R.color.details_bet_pending, R.string.string_betNotSettled),
        WON("win", R.color.details_bet_won, R.string.string_BetWin),
        RETURNED("return", R.color.details_bet_pending, R.string.string_BetReturn),
        LOST("lose", R.color.details_bet_lost, R.string.string_BetLost),
        CANCELLED("cancel", R.color.details_bet_pending, R.string.string_BetNull);

        /**
         * Enum constants are created before this static field, so values() is complete here. The
         * anonymous HashMap subclass fills the map once, when the class loads.
         */
        private static Map<String, CouponResult> map = new HashMap<String, CouponResult>() {{
            for (CouponResult eventResult : CouponResult.values()) {
                put(eventResult.jsonValue, eventResult);
            }
        }};
        private String jsonValue;
        private @ColorRes int colorId;
        private @StringRes int nameId;

        CouponResult(String jsonValue, int colorId, int nameId) {
            this.jsonValue = jsonValue;
            this.colorId = colorId;
            this.nameId = nameId;
        }

        public @ColorRes int getColorId() {
            return colorId;
        }

        public @StringRes int getNameId() {
            return nameId;
        }

        /**
         * Returns null for null or for any code other than the five JSON values, so callers must
         * handle null.
         */
        public static CouponResult getByJsonValue(String eventResultCode) {
            return map.get(eventResultCode);
        }
    }

    /**
     * The same scheme as CouponResult, but keyed by the integer codes 0 to 4.
     */
    enum EventResult {
        PENDING(0, R.color.details_bet_pending, R.string.string_betNotSettled),
        WON(1, R.color.details_bet_won, R.string.string_BetWin),
        PAYED_BACK(2, R.color.details_bet_pending, R.string.string_BetReturn),
        LOST(3, R.color.details_bet_lost, R.string.string_BetLost),
        ANNULLED(4, R.color.details_bet_pending, R.string.string_BetNull);

        /**
         * Keys are autoboxed Integers, so lookups with an int match by value.
         */
        private static Map<Integer, EventResult> map = new HashMap<Integer, EventResult>() {{
            for (EventResult eventResult : EventResult.values()) {
                put(eventResult.resultCode, eventResult);
            }
        }};
        private int resultCode;
        private @ColorRes int colorId;
        private @StringRes int nameId;

        EventResult(int resultCode, int colorId, int nameId) {
            this.resultCode = resultCode;
            this.colorId = colorId;
            this.nameId = nameId;
        }

        public @ColorRes int getColorId() {
            return colorId;
        }

        public @StringRes int getNameId() {
            return nameId;
        }

        /**
         * Overloads the enum's built-in valueOf(String). This int version returns null for codes
         * outside 0 to 4 instead of throwing.
         */
        public static EventResult valueOf(int eventResultCode) {
            return map.get(eventResultCode);
        }

        /**
         * Turns a plain won flag into WON or LOST; the other three results never come from it.
         */
        public static EventResult isWon(boolean isWon) {
            return (isWon) ? WON : LOST;
        }
    }

    /**
     * Operation tabs. tabPosition is unique and drives the lookup, while ALL and BETS share id 0,
     * so id alone cannot tell them apart.
     */
    enum ItemType {
        ALL(0, 0, R.string.title_ALLOPERATIONS),
        BETS(0, 1, R.string.title_BETS),
        DEPOSIT(1, 2, R.string.title_DEPOSIT),
        PAYOUT(2, 3, R.string.title_PAYOUT);

        private static Map<Integer, ItemType> map = new HashMap<Integer, ItemType>() {{
            for (ItemType itemType : ItemType.values()) {
                put(itemType.tabPosition, itemType);
            }
        }};
        
        private int id;
        private int tabPosition;
        private int tabTextResId;

        ItemType(int id, int tabPosition, int tabTextResId) {
            this.id = id;
            this.tabPosition = tabPosition;
            this.tabTextResId = tabTextResId;
        }

        /**
         * Returns null for any position other than 0 to 3.
         */
        public static ItemType getByPosition(int tabPosition) {
            return map.get(tabPosition);
        }

        public int getId() {
            return id;
        }

        public int getTabPosition() {
            return tabPosition;
        }

        public int getTabTextResId() {
            return tabTextResId;
        }
    }

    /**
     * Header colors reuse the three color resources of the result enums.
     */
    enum HeaderColor {
        PENDING(R.color.details_bet_pending),
        WON(R.color.details_bet_won),
        LOST(R.color.details_bet_lost);

        int resId;

        HeaderColor(@ColorRes int resId) {
            this.resId = resId;
        }

        public @ColorRes int getResId() {
            return this.resId;
        }
    }

    enum RequestType {
        BET_COUPON,
        TOTO_TICKET
    }

    /**
     * Every field type, including the nested enum, is serializable, so a whole instance can be
     * written with Java serialization.
     */
    class EventMeta implements Serializable {
        private String name;
        private Type type;
        /**
         * The quote and the adapter position are boxed so they can be null. Fields the constructor
         * does not set stay 0, 0.0 or null until their setters run.
         */
        private Double quote;
        private int eventsInSystem;
        private int eventsTotal;
        private int outcomesInToto;
        private Integer adapterPosition;
        private String registrationTime;
        private String calcTime;
        private double winSum;

        public EventMeta(String name, Type type, Double quote, Integer adapterPosition) {
            this.name = name;
            this.type = type;
            this.quote = quote;
            this.adapterPosition = adapterPosition;
        }

        public String getName() {
            return name;
        }

        public Type getType() {
            return type;
        }

        public Double getQuote() {
            return quote;
        }

        public int getEventsInSystem() {
            return eventsInSystem;
        }

        public int getEventsTotal() {
            return eventsTotal;
        }

        public Integer getAdapterPosition() {
            return adapterPosition;
        }

        public void setEventsInSystem(int eventsInSystem) {
            this.eventsInSystem = eventsInSystem;
        }

        public void setEventsTotal(int eventsTotal) {
            this.eventsTotal = eventsTotal;
        }

        public String getRegistrationTime() {
            return registrationTime;
        }

        public void setRegistrationTime(String registrationTime) {
            this.registrationTime = registrationTime;
        }

        public String getCalcTime() {
            return calcTime;
        }

        public void setCalcTime(String calcTime) {
            this.calcTime = calcTime;
        }

        public double getWinSum() {
            return winSum;
        }

        public void setWinSum(double winSum) {
            this.winSum = winSum;
        }

        public void setAdapterPosition(Integer adapterPosition) {
            this.adapterPosition = adapterPosition;
        }

        public int getOutcomesInToto() {
            return outcomesInToto;
        }

        public void setOutcomesInToto(int outcomesInToto) {
            this.outcomesInToto = outcomesInToto;
        }

        /**
         * A bet kind with its label resource.
         */
        public enum Type {
            SINGLE_BET(R.string.general_Single),
            EXPRESS(R.string.general_Express),
            SYSTEM(R.string.general_System),
            TOTO(R.string.general_TOTO);

            private @StringRes int resId;

            Type(int resId) {
                this.resId = resId;
            }

            public @StringRes int getResId() {
                return this.resId;
            }
        }
    }

}
