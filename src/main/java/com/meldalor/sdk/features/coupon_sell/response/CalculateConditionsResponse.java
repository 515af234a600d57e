/*
 * Holds the result of a sale-conditions query: a result string, a version, a hasMoreData flag and
 * a list of Condition entries. Each Condition tells whether one item can be sold or is temporarily
 * blocked, and gives its price and its regId marker. Gson field names map the JSON keys to these
 * fields. The constructor sets every outer field directly, and the getters return the stored
 * values unchanged, including the list itself.
 */
package com.meldalor.sdk.features.coupon_sell.response;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CalculateConditionsResponse extends BaseJsAgentResponse {

    @SuppressWarnings("WeakerAccess")
    public CalculateConditionsResponse(String result, String version, boolean hasMoreData, List<Condition> conditions) {
        this.result = result;
        this.version = version;
        this.hasMoreData = hasMoreData;
        this.conditions = conditions;
    }

    private String result;

    @SuppressWarnings({"WeakerAccess", "unused"})
    public String getResult() {
        return result;
    }

    private String version;

    @SuppressWarnings("unused,WeakerAccess")
    public String getVersion() {
        return version;
    }

    private boolean hasMoreData;

    @SuppressWarnings("unused,WeakerAccess")
    public boolean hasMoreData() {
        return hasMoreData;
    }

    private List<Condition> conditions;

    @SuppressWarnings("unused,WeakerAccess")
    public List<Condition> getConditions() {
        return conditions;
    }




    /**
     * One entry of the conditions list. Its fields are filled only through deserialization,
     * because the class has no setters or constructor arguments.
     */
    @SuppressWarnings("WeakerAccess")
    public static class Condition{

        @SerializedName("canSell")
        private boolean isSellable;

        @SuppressWarnings("WeakerAccess")
        public boolean isSellable() {
            return isSellable;
        }

        @SerializedName("tempBlock")
        private boolean isTemporarilyBlocked;

        @SuppressWarnings("WeakerAccess")
        public boolean isTemporarilyBlocked() {
            return isTemporarilyBlocked;
        }

        /**
         * The price arrives as an integer count of hundredths.
         */
        @SerializedName("completeSellSum")
        private long price;

        /**
         * Converts hundredths to units, for example 12345 becomes 123.45. An absent key leaves the
         * long at 0, which gives 0.0.
         */
        @SuppressWarnings("WeakerAccess")
        public double getPrice() {
            return (double)price / 100.0;
        }

        /**
         * This marker is a String, while CouponSellBody and CouponSellResponse hold regId as a
         * long.
         */
        @SerializedName("regId")
        private String marker;

        @SuppressWarnings("WeakerAccess")
        public String getMarker() {
            return marker;
        }
    }
}
