package com.elsaren.model.profile;

import android.text.TextUtils;

import com.elsaren.model.profile.general.Form;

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
     * One deposit operator: its id, display name, logo and the form and limits of a deposit
     * through it.
     */
    public static class Item implements Serializable {
        private String id;
        private String name;
        private String logoUrl;
        private Form form;
        private Limits limits;

        public String getId() {
            return id;
        }

        /**
         * The operator's name; with fallbackToId an operator without a name is shown by its id.
         */
        public String getName(boolean fallbackToId) {
            return fallbackToId && TextUtils.isEmpty(name) ? id : name;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public Form getForm() {
            return form;
        }

        public Limits getLimits() {
            return limits;
        }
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
