/*
 * Response for the account history: client id, balance, a completion flag and a list of
 * operations. Each Operation classifies itself from its operationId string through the Type enum,
 * which maps known ids to bet or toto kinds and maps unknown ids to null. That classification
 * drives isBet and isTotoBet, and payouts and deposits are the remaining operations, split by the
 * sign of sum. Operations compare and hash by marker alone.
 */
package com.meldalor.sdk.history.response;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryResponse extends BaseJsAgentResponse {

    private long               clientId;
    private double             balance;
    private boolean            completed;
    private List<Operation>    operations;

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
        // The list is returned as parsed and is null when the key is absent.
        return operations;
    }

    public static class Operation implements Serializable {
        private long    saldoId;
        /**
         * The JSON key is "Id" with a capital letter, and it is mapped onto id.
         */
        @SerializedName("Id")
        private long    id;
        private long    time;
        private String  operationId;
        private double  sum;
        private String  marker;
        private long    corr;
        private double  betSum;
        private double  resultSum;
        private boolean calculated;
        private double  currentBalance;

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

        public Type getType() {
            // The type is looked up on every call, so changing operationId through its setter
            // changes the type at once. An id not listed in Type, or null, gives null.
            return Type.getTypeByOperationId(operationId);
        }

        public boolean isBet() {
            final Type type = getType();
            // Ids 1 to 5 count as sports bets. A null type fails every comparison, so an unknown
            // id is not a bet.
            return type == Type.BET_PLACED || type == Type.BET_WON || type == Type.BET_CALCULATED
                    || type == Type.BET_LOST || type == Type.BET_CANCELLED;
        }

        public boolean isTotoBet() {
            final Type type = getType();
            return type == Type.TOTO_PLACED || type == Type.TOTO_CALCULATED_1
                    || type == Type.TOTO_CALCULATED_2;
        }

        public boolean isPayout() {
            // An operation that is neither kind of bet counts as a payout when sum is negative and
            // as a deposit when it is positive. A sum of exactly 0 is neither.
            return !isBet() && !isTotoBet() && sum < 0;
        }

        public boolean isDeposit() {
            return !isBet() && !isTotoBet() && sum > 0;
        }

        @Override
        public int hashCode() {
            // Equality and hash use only the marker, so two operations with different ids but the
            // same marker are equal. The instanceof test also accepts subclasses.
            return getMarker().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof Operation)) {
                return false;
            }
            final Operation another = (Operation) obj;
            return getMarker().equals(another.getMarker());
        }

        public enum Type {
            BET_PLACED("1"),
            BET_WON("2"),
            BET_CALCULATED("3"),
            BET_LOST("4"),
            BET_CANCELLED("5"),

            TOTO_PLACED("101"),
            TOTO_CALCULATED_1("102"),
            TOTO_CALCULATED_2("103");

            /**
             * The map is filled during the enum's static initialization, which runs after all
             * constants exist, so values() returns all eight here.
             */
            private static Map<String, Type> map = new HashMap<String, Type>() {{
                for (Type type : Type.values()) {
                    put(type.getOperationId(), type);
                }
            }};

            private String operationId;

            Type(String operationId) {
                this.operationId = operationId;
            }

            public String getOperationId() {
                return operationId;
            }

            /**
             * This is a plain HashMap lookup: "102" gives TOTO_CALCULATED_1, while an unknown
             * string or null gives null rather than an exception.
             */
            public static Type getTypeByOperationId(String operationId) {
                return map.get(operationId);
            }
        }
    }
}
