/*
 * Models a client's account operations as a client id, a balance, a completion flag and a list of
 * Operation entries. Each Operation classifies itself through its operationId string, which
 * getType resolves via a static lookup map built from the Type enum. isBet, isTotoBet, isSoldBet
 * and the payout and deposit checks all derive from that single lookup plus the sign of sum.
 * Operations compare and hash by marker alone, so markAsSold can rewrite the id and amount of an
 * operation held in a set without disturbing its place.
 */
package com.elsaren.model.response;

import android.support.annotation.StringRes;

import com.elsaren.R;
import com.elsaren.model.core.BaseJsAgentResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientOperationsResponse extends BaseJsAgentResponse implements Serializable {

    /**
     * The top-level fields have no setters here, so they keep their defaults of 0, false and null
     * unless filled reflectively, as by deserialization.
     */
    private long clientId;
    private double balance;
    private boolean completed;
    private List<Operation> operations;

    public long getClientId() {
        return clientId;
    }

    public double getBalance() {
        return balance;
    }

    public boolean isCompleted() {
        return completed;
    }

    public List<Operation> getOperations() {
        return operations;
    }

    public static class Operation implements Serializable {

        /**
         * BET_SOLD uses this same id string, so markAsSold and the enum share one value.
         */
        private static final String ID_SOLD  = "7";

        /**
         * Gson reads this from the JSON key "Id" rather than "id".
         */
        @SerializedName("Id")
        private long id;

        private long time;
        private String operationId;
        private String marker;
        private double sum;
        private double currentBalance;
        private long corr;
        private boolean calculated;
        private double betSum;
        private double resultSum;
        private boolean containsSellOperation; // - если на ставке есть продажа (не обязательно текущая операция)
        private boolean containsSellCancelledOperaion;
        private long saldoId;

        public long getSaldoId() {
            return saldoId;
        }

        public void setSaldoId(long saldoId) {
            this.saldoId = saldoId;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getOperationId() {
            return operationId;
        }

        public void setOperationId(String operationId) {
            this.operationId = operationId;
        }

        /**
         * Turns the operation into a sold-bet record, after which getType returns BET_SOLD and
         * isSoldBet and isSellout become true. marker is untouched, so equality and the hash code
         * stay the same.
         */
        public void markAsSold(double sum) {
            this.setOperationId(ID_SOLD);
            this.setSum(sum);
        }

        public double getSum() {
            return sum;
        }

        public void setSum(double sum) {
            this.sum = sum;
        }

        public String getMarker() {
            return marker;
        }

        public void setMarker(String marker) {
            this.marker = marker;
        }

        public long getCorr() {
            return corr;
        }

        public void setCorr(long corr) {
            this.corr = corr;
        }

        public double getBetSum() {
            return betSum;
        }

        public void setBetSum(double betSum) {
            this.betSum = betSum;
        }

        public double getResultSum() {
            return resultSum;
        }

        public void setResultSum(double resultSum) {
            this.resultSum = resultSum;
        }

        public boolean isCalculated() {
            return calculated;
        }

        public void setCalculated(boolean calculated) {
            this.calculated = calculated;
        }

        public double getCurrentBalance() {
            return currentBalance;
        }

        public void setCurrentBalance(double currentBalance) {
            this.currentBalance = currentBalance;
        }

        /**
         * Returns null when operationId is null or is not one of the enum's ids, and every
         * category check below then reports false.
         */
        public Type getType() {
            return Type.getTypeByOperationId(this.operationId);
        }

        public boolean isBet() {
            Type type = getType();
            return type == Type.BET_PLACED ||
                    type == Type.BET_WON ||
                    type == Type.BET_CALCULATED ||
                    type == Type.BET_LOST ||
                    type == Type.BET_CANCELLED;
        }

        public boolean isSoldBet() {
            Type type = getType();
            return type == Type.BET_SOLD;
        }

        public boolean isTotoBet() {
            Type type = getType();
            return type == Type.TOTO_PLACED ||
                    type == Type.TOTO_CALCULATED_1 ||
                    type == Type.TOTO_CALCULATED_2;
        }

        public boolean isSellout() {
            return getType() == Type.BET_SOLD;
        }

        /**
         * Anything that is neither a bet nor a toto entry is judged by sign. For example, a
         * BET_SOLD operation with sum -50 is a payout, one with sum 50 is a deposit, and a sum of
         * exactly 0 is neither.
         */
        public boolean isPayout() {
            return !isBet() && !isTotoBet() && sum < 0;
        }

        public boolean isDeposit() {
            return !isBet() && !isTotoBet() && sum > 0;
        }

        /**
         * Hash and equality both rest only on marker, which keeps them consistent, so two
         * operations with the same marker count as one in a HashSet even if every other field
         * differs.
         */
        @Override
        public int hashCode() {
            String marker = getMarker();
            return marker.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if ( (obj != null) && (obj instanceof Operation) ) {
                Operation another = (Operation)obj;
                return getMarker().equals(another.getMarker());
            }
            return false;
        }

        /**
         * Maps operationId strings to categories and their display string resources; several
         * categories share one resource, so the description alone cannot tell them apart.
         */
        public enum Type {
            BET_PLACED ("1", R.string.string_PlacedBet),
            BET_WON ("2", R.string.string_PlacedBet),
            BET_CALCULATED ("3", R.string.string_PlacedBet),
            BET_LOST ("4", R.string.string_PlacedBet),
            BET_CANCELLED ("5", R.string.string_PlacedBet),
            BET_SOLD (Operation.ID_SOLD, R.string.string_SoldBet),
            BET_SELL_CANCELLED ("8", R.string.string_SoldBetCancel),
            TOTO_PLACED ("101", R.string.string_PlacedBetToto),
            TOTO_CALCULATED_1 ("102", R.string.string_PlacedBetToto),
            TOTO_CALCULATED_2 ("103", R.string.string_PlacedBetToto);

            private String operationId;

            @StringRes
            private int descriptionResId;

            Type(String operationId, @StringRes int descriptionResId) {
                this.operationId = operationId;
                this.descriptionResId = descriptionResId;
            }

            public String getOperationId() {
                return operationId;
            }


            @StringRes
            public int getDescriptionResId() {
                return descriptionResId;
            }

            /**
             * The map is built in a static initializer, which runs after all enum constants exist,
             * so values() is complete here. Each id appears once; a repeated id would make the
             * later constant win the lookup.
             */
            private static Map<String, Type> map = new HashMap<String, Type>() {{
                for (Type type : Type.values()) {
                    put(type.operationId, type);
                }
            }};

            public static Type getTypeByOperationId(String operationId) {
                return map.get(operationId);
            }
        }
    }
}
