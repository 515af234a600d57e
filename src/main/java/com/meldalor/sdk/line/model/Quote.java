/*
 * Mutable model of one quote, holding a factor id, display and cart names, a parameter, a value, a
 * blocked flag and an up or down update status, with every field volatile so each write is visible
 * to other threads. Cart names come from a template with the parameter substituted in, and
 * identity combines the subcategory id with the factor id. Static state maps names to integers in
 * buttonMap and layoutMap and keeps a shared table of updated flags for six standard names,
 * written through synchronized methods; Message pairs a quote with an action id.
 */
package com.meldalor.sdk.line.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class Quote implements Serializable {
    public static final String QUOTE_NAME = "quote";
    public static final int ID_PARENT = 0;

    @SerializedName("factorId")
    private volatile int id;
    private volatile String name;
    private volatile String cartQuoteName;
    private volatile String cartQuoteNameUf;
    private volatile String cartEventName;
    private volatile String cartEventNameUf;
    private volatile String subName;
    @SerializedName("p")
    private volatile String param;
    @SerializedName("pValue")
    private volatile int paramValue; //converted "2.5" to 250 (int)
    private volatile String quote;
    public volatile String quoteName;
    public volatile String subcategoryName;
    private volatile double value;
    private volatile boolean blocked;
    private volatile boolean variant;
    private volatile boolean paramUpdated;
    /**
     * Starts as none, so isUpdated is false until a status is set.
     */
    private volatile UpdateStatus updateStatus = UpdateStatus.none;
    /**
     * Together with id, decides equals and hashCode.
     */
    private volatile int subcategotyId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public void setSubcategotyId(int id) {
        subcategotyId = id;
    }

    public int getSubcategotyId() {
        return subcategotyId;
    }

    /**
     * The looked-up Integer is unboxed, so name must be a key in buttonMap or a
     * NullPointerException results; the same holds for getLayoutResByName and layoutMap.
     */
    public static int getButtonResByName(String name) {
        return buttonMap.get(name);
    }

    public static int getLayoutResByName(String name) {
        return layoutMap.get(name);
    }

    /**
     * True for "1", "X" and "2"; isDraftBet matches only "X", so every quote it accepts is also
     * accepted here.
     */
    public boolean isWinBet() {
        return "1".equals(name) || "X".equals(name) || "2".equals(name);
    }

    public boolean isDraftBet() {
        return "X".equals(name);
    }

    public boolean isNoLoseBet() {
        return "1X".equals(name) || "12".equals(name) || "X2".equals(name);
    }

    public int getButtonResByName() {
        return getButtonResByName(name);
    }

    public int getLayoutResByName() {
        return getLayoutResByName(name);
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean value) {
        this.blocked = value;
    }

    public boolean isVariant() {
        return variant;
    }

    public void setVariant(boolean variant) {
        this.variant = variant;
    }

    public UpdateStatus getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(UpdateStatus updateStatus) {
        this.updateStatus = updateStatus;
    }

    public boolean isUpdated() {
        return updateStatus != UpdateStatus.none;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    /**
     * A non-empty cartQuoteNameUf wins: each "%P" in it becomes param, or paramValue / 100 as a
     * double when param is empty, e.g. "Over %P" with paramValue 250 gives "Over 2.5" and 300
     * gives "Over 3.0"; otherwise cartQuoteName is returned trimmed, and null stays null.
     */
    public String getCartQuoteName() {
        return !TextUtils.isEmpty(cartQuoteNameUf) ?
                (!TextUtils.isEmpty(getParam()) ?
                        cartQuoteNameUf.replace("%P", getParam()).trim() :
                        cartQuoteNameUf.replace("%P", Double.toString((double) getParamValue() / 100)).trim())
                : cartQuoteName == null ? null : cartQuoteName.trim();
    }

    public void setCartQuoteName(String cartQuoteName) {
        this.cartQuoteName = cartQuoteName;
    }

    /**
     * Same template rule as getCartQuoteName, applied to cartEventNameUf and cartEventName.
     */
    public String getCartEventName() {
        return !TextUtils.isEmpty(cartEventNameUf) ?
                (!TextUtils.isEmpty(getParam()) ?
                        cartEventNameUf.replace("%P", getParam()).trim() :
                        cartEventNameUf.replace("%P", Double.toString((double) getParamValue() / 100)).trim())
                : cartEventName == null ? null : cartEventName.trim();
    }

    public void setCartEventName(String cartEventName) {
        this.cartEventName = cartEventName;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public int getParamValue() {
        return paramValue;
    }

    public void setParamValue(int paramValue) {
        this.paramValue = paramValue;
    }

    /**
     * Combines the two ids with a pairing formula, e.g. subcategory 3 and id 4 give 7 * 8 / 2 + 3
     * = 31; a zero result, as when both ids are 0, falls back to identity hashing, which matches
     * equals, where such a quote equals only itself.
     */
    @Override
    public int hashCode() {
        int hash = getSubcategotyId();
        hash = (hash + getId()) * (hash + getId() + 1) / 2 + hash;

        return hash == 0 ? super.hashCode() : hash;
    }

    @Override
    public boolean equals(Object o) {
        // Quotes are equal when both the subcategory id and the factor id match; a quote with both
        // ids zero equals only itself, and null or a non-Quote argument gives false.
        if (this == o) return true;
        if (!(o instanceof Quote)) return false;
        Quote q = (Quote) o;
        if (getSubcategotyId() == 0 && getId() == 0) return false;
        return getSubcategotyId() == q.getSubcategotyId() && getId() == q.getId();
    }

    public boolean isParamUpdated() {
        return paramUpdated;
    }

    public void setParamUpdated(boolean paramUpdated) {
        this.paramUpdated = paramUpdated;
    }

    /**
     * isUpdated treats up and down as updated and none as unchanged.
     */
    public enum UpdateStatus {
        none,
        up,
        down
    }

    private static final Map<String, Integer> buttonMap = new HashMap<>(6);
    private static final Map<String, Integer> layoutMap = new HashMap<>(6);
    /**
     * Holds an updated flag per quote name; getUpdatedButtonsByNames hands out this map itself,
     * not a copy.
     */
    private static final Map<String, Boolean> updatedButtonsByNames = new HashMap<>(6);

    static {
        updatedButtonsByNames.put("1", false);
        updatedButtonsByNames.put("X", false);
        updatedButtonsByNames.put("2", false);
        updatedButtonsByNames.put("1X", false);
        updatedButtonsByNames.put("12", false);
        updatedButtonsByNames.put("X2", false);
    }

    /**
     * Replacing values of existing keys leaves the HashMap's structure unchanged, so writing
     * during keySet iteration throws no ConcurrentModificationException; names added later are
     * reset to false as well and are never removed.
     */
    public static synchronized void clearUpdatedButtons() {
        for (String name : updatedButtonsByNames.keySet()) {
            updatedButtonsByNames.put(name, false);
        }
    }

    /**
     * Accepts any name; a new name becomes a key that later clears also reset.
     */
    public static synchronized void setUpdatedButtonByName(String name, boolean updated) {
        updatedButtonsByNames.put(name, updated);
    }

    public static Map<String, Boolean> getUpdatedButtonsByNames() {
        return updatedButtonsByNames;
    }

    /**
     * Pairs an action id, such as OPEN, ADD_TO_CART or REMOVE_FROM_CART, with the quote it applies
     * to; the Id annotation has source retention only, so it is absent at run time.
     */
    public static class Message {
        public static final int OPEN = 0;
        public static final int ADD_TO_CART = 1;
        public static final int REMOVE_FROM_CART = 2;

        @Retention(RetentionPolicy.SOURCE)
        public @interface Id {
        }

        private int id;
        private Quote quote;

        public Message(@Id int id, Quote quote) {
            this.id = id;
            this.quote = quote;
        }

        public Quote getQuote() {
            return quote;
        }

        public int getId() {
            return id;
        }
    }
}
