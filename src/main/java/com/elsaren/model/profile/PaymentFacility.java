package com.elsaren.model.profile;

import android.text.TextUtils;

import com.elsaren.model.profile.general.Form;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of deposit operators as the payment server lists them.
 */
public class PaymentFacility implements Serializable {

    private List<Item> items;

    /**
     * Never null; a group without operators gives an empty list.
     */
    public List<Item> getItems() {
        return items == null ? new ArrayList<Item>() : items;
    }

    /**
     * One deposit operator: its id, the display data ("main": name, short name, logo), the form
     * of a deposit through it and the client's own limits ("personalLimits"), as claimed by
     * ProfileHelper.request.
     */
    public static class Item implements Serializable {
        private String id;
        private Main main;
        private Form form;
        @SerializedName("personalLimits")
        private Limits limits;

        public String getId() {
            return id;
        }

        /**
         * The operator's name; with preferShort its short name when it has one.
         */
        public String getName(boolean preferShort) {
            if (main == null) {
                return null;
            }
            return preferShort && !TextUtils.isEmpty(main.shortname) ? main.shortname : main.name;
        }

        public String getLogoUrl() {
            return main == null ? null : main.logo;
        }

        public Form getForm() {
            return form;
        }

        public Limits getLimits() {
            return limits;
        }
    }

    private static class Main implements Serializable {
        private String name;
        private String shortname;
        private String logo;
    }

    /**
     * Smallest and largest amount, in currency; either bound may be missing (null). keepCurrency
     * tells a form not to convert the limits into the currency picked in it.
     */
    public static class Limits implements Serializable {
        private Double min;
        private Double max;
        private String currency;
        private boolean keepCurrency;

        public Double getMin() {
            return min;
        }

        public void setMin(Double min) {
            this.min = min;
        }

        public Double getMax() {
            return max;
        }

        public void setMax(Double max) {
            this.max = max;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public boolean keepCurrency() {
            return keepCurrency;
        }

        public void setKeepCurrency(boolean keepCurrency) {
            this.keepCurrency = keepCurrency;
        }
    }
}
