/*
 * Models the deposit facilities list as Gson reads it from JSON, where @SerializedName maps JSON
 * keys to differently named fields. A Facility is a named group of Items. Each Item holds its
 * display data in a nested Main object, an optional Form and its personal Limits. Item forwards
 * name, logo and account-support lookups to Main, so callers never touch the private Main type
 * directly. Limits supplies fallback values for range and currency when the JSON leaves them out.
 */
package com.meldalor.sdk.deposit.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meldalor.sdk.form.model.Form;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class Facility implements Serializable {
    private String name;
    private List<Item> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * Display attributes of one item. Gson fills it from JSON keys such as "logo",
     * "accountSupported", "starred" and "new".
     */
    private static class Main implements Serializable {
        private String name;
        private String shortname;
        @SerializedName("logo") private String logoUrl;
        @SerializedName("accountSupported") private boolean isAccountSupported;
        @SerializedName("starred") private boolean isStarred;
        @SerializedName("new") private boolean isNew;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getShortname() {
            return shortname;
        }

        public void setShortname(String shortname) {
            this.shortname = shortname;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public void setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
        }

        public boolean isAccountSupported() {
            return isAccountSupported;
        }

        public void setIsAccountSupported(boolean isAccountSupported) {
            this.isAccountSupported = isAccountSupported;
        }

        public boolean isStarred() {
            return isStarred;
        }

        public void setIsStarred(boolean isStarred) {
            this.isStarred = isStarred;
        }

        public boolean isNew() {
            return isNew;
        }

        public void setIsNew(boolean isNew) {
            this.isNew = isNew;
        }
    }

    /**
     * One deposit facility entry, with its id, optional form, display data and personal limits.
     * The limits come from the "personalLimits" JSON key.
     */
    public static class Item implements Serializable {
        private String id;
        private Form form;
        private Main main;
        @SerializedName("personalLimits") private Limits limits;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Form getForm() {
            return form;
        }

        public void setForm(Form form) {
            this.form = form;
        }

        public Main getMain() {
            return main;
        }

        public void setMain(Main main) {
            this.main = main;
        }

        public Limits getLimits() {
            return limits;
        }

        public void setLimits(Limits limits) {
            this.limits = limits;
        }

        /**
         * Returns the short name only when it is asked for and is non-empty, otherwise the full
         * name. For example, shortname "" with preferShort true still yields the full name. Needs
         * main to be set, because every path dereferences it.
         */
        public String getName(boolean preferShort) {
            return preferShort && !TextUtils.isEmpty(getMain().getShortname())
                    ? getMain().getShortname()
                    : getMain().getName();
        }

        public String getLogoUrl() {
            return getMain().getLogoUrl();
        }

        public boolean isAccountSupported() {
            return getMain().isAccountSupported();
        }

        /**
         * Hashes the preferred display name from getName(true), so two items with the same short
         * name (or the same full name when neither has a short name) hash alike.
         */
        @Override
        public int hashCode() {
            return getName(true).hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return obj != null && obj instanceof Item && hashCode() == obj.hashCode();
        }
    }

    /**
     * Personal deposit range. min starts at 0 and max at Double.MAX_VALUE, so the range is
     * open-ended when the JSON omits them, since Gson keeps initializer values for classes with a
     * no-arg constructor. Per-currency entries come from the "currencies" key.
     */
    public static class Limits implements Serializable {
        private Double min = 0.d;
        private Double max = Double.MAX_VALUE;
        private String currency;
        @SerializedName("currencies") private List<Limit> items;

        @NonNull
        public Limit getDefaultItem() {
            Limit limit = new Limit();
            limit.min = min;
            limit.max = max;
            limit.currency = currency;
            return limit;
        }

        @NonNull
        public List<Limit> getItems() {
            // Never returns null: a missing "currencies" array gives an immutable empty list, so
            // callers must not add to the result.
            return items == null ? Collections.<Limit>emptyList() : items;
        }

        public static class Limit implements Serializable {
            private Double min;
            private Double max;
            private String currency;

            /**
             * Private, so outside code gets Limit instances only from Gson or from getDefaultItem.
             */
            private Limit() {}

            /**
             * A null min reads as 0.
             */
            public double getMin() {
                return min == null ? 0 : min;
            }

            /**
             * A null max reads as Double.MAX_VALUE, the same open upper bound that Limits uses.
             */
            public double getMax() {
                return max == null ? Double.MAX_VALUE : max;
            }

            public String getCurrency() {
                // A null currency falls back to "RUB".
                return currency == null ? "RUB" : currency;
            }
        }
    }
}
