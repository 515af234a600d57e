/*
 * Holds one selectable line entry: a named numeric value with an optional parameter, three state
 * flags and cart labels. The entry is identified by its factor id, or by its name when it has
 * none, and hashCode and equals follow that same rule. clone produces a separate copy that can be
 * edited without changing the original.
 */
package com.elsaren.model.line;

import java.io.Serializable;

public class TableEntry implements Serializable {
    private String name;
    private Double value;
    private String param;
    private Integer paramValue;
    private Integer factorId;
    private boolean bet = false;
    private boolean blocked = false;
    private boolean variant = false;
    private String cartEventName;
    private String cartQuoteName;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(final Double value) {
        this.value = value;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public Integer getParamValue() {
        return paramValue;
    }

    public void setParamValue(Integer paramValue) {
        this.paramValue = paramValue;
    }

    public Integer getFactorId() {
        return factorId;
    }

    public void setFactorId(final Integer factorId) {
        this.factorId = factorId;
    }

    public boolean isBet() {
        return bet;
    }

    public void setBet(final boolean bet) {
        this.bet = bet;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(final boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isVariant() {
        return variant;
    }

    public void setVariant(final boolean variant) {
        this.variant = variant;
    }

    public String getCartEventName() {
        return cartEventName;
    }

    public void setCartEventName(final String cartEventName) {
        this.cartEventName = cartEventName;
    }

    public String getCartQuoteName() {
        return cartQuoteName;
    }

    public void setCartQuoteName(final String cartQuoteName) {
        this.cartQuoteName = cartQuoteName;
    }

    @Override
    public int hashCode() {
        // Returns the factor id itself when present, so factorId 42 gives 42. Otherwise it returns
        // the name's hash, or 0 when both are null.
        return factorId != null ? factorId : name != null ? name.hashCode() : 0;
    }

    @Override
    public boolean equals(final Object another) {
        boolean equal = false;
        if (another != null && another instanceof TableEntry) {
            // A set factor id decides on its own, so two entries with factorId 7 are equal even if
            // their names differ.
            if (factorId != null) {
                equal = factorId.equals(((TableEntry) another).factorId);
            } else if (name != null && ((TableEntry) another).factorId == null) {
                equal = name.equals(((TableEntry) another).name);
            }
        }
        return equal;
    }

    @Override
    public TableEntry clone() {
        // Copies all ten fields through the setters. Each field is a String, a boxed number or a
        // boolean, all immutable, so the copy shares no mutable state with this entry.
        TableEntry entry = new TableEntry();
        entry.setBet(bet);
        entry.setBlocked(blocked);
        entry.setVariant(variant);
        entry.setCartEventName(cartEventName);
        entry.setCartQuoteName(cartQuoteName);
        entry.setFactorId(factorId);
        entry.setParam(param);
        entry.setParamValue(paramValue);
        entry.setName(name);
        entry.setValue(value);
        return entry;
    }
}
