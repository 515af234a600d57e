/*
 * Maps the server's login or session answer with Gson and exposes it through the SessionInfo
 * interface. The nested classes implement the matching sub-interfaces for currency, client data
 * and account attributes. isSessionCreated and isSessionInfo tell the kind of answer from the
 * inherited result string. hasRestrictions folds the attribute flags into one yes/no value.
 */
package com.elsaren.model.response;

import com.elsaren.model.core.BaseJsAgentResponse;
import com.meldalor.sdk.SessionInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SessionLoginResponse extends BaseJsAgentResponse implements Serializable, SessionInfo {
    private String fsid;
    private long clientId;
    private double saldo;
    private String lang;
    /**
     * The JSON key is "currency", but the value is an object holding currency code and rate.
     */
    @SerializedName("currency")
    private CurrencyInfo currencyInfo;
    private int limitGroup;
    private Attributes attributes;
    /**
     * Filled from the "registration" JSON object.
     */
    @SerializedName("registration")
    private ClientInfo clientInfo;

    @Override
    public String getFsid() {
        return fsid;
    }

    @Override
    public long getClientId() {
        return clientId;
    }

    @Override
    public double getSaldo() {
        return saldo;
    }

    @Override
    public String getLang() {
        return lang;
    }

    @Override
    public CurrencyInfo getCurrencyInfo() {
        return currencyInfo;
    }

    @Override
    public int getLimitGroup() {
        return limitGroup;
    }

    @Override
    public Attributes getAttributes() {
        return attributes;
    }

    @Override
    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    @Override
    public boolean hasRestrictions() {
        // Missing attributes count as no restrictions.
        return attributes != null && attributes.hasRestrictions();
    }

    /**
     * Exact, case-sensitive comparison with the inherited result; a null result gives false.
     */
    public boolean isSessionCreated() {
        String result = getResult();
        return "session created".equals(result);
    }

    public boolean isSessionInfo() {
        String result = getResult();
        return "session info".equals(result);
    }

    public static class CurrencyInfo implements Serializable, SessionInfo.CurrencyInfo {
        private String currency;
        private double rate;

        @Override
        public String getCurrency() {
            return currency;
        }

        @Override
        public double getRate() {
            return rate;
        }
    }

    public static class ClientInfo implements Serializable, SessionInfo.ClientInfo {
        private String name;
        private String gender;

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getGender() {
            return gender;
        }
    }

    public static class Attributes implements Serializable, SessionInfo.Attributes {
        private boolean blocked;
        private boolean liveBlocked;
        private boolean betBlocked;
        private boolean totoBlocked;
        private boolean payBlocked;
        private boolean mobileBlocked;
        private boolean phoneBlocked;
        private boolean winClientBlocked;
        /**
         * "protected" is a Java keyword, so the field is named isProtected and mapped back to that
         * key.
         */
        @SerializedName("protected")
        private boolean isProtected;
        private boolean testClient;
        private boolean allowCopyCoupon;
        private boolean allowOneClickBet;
        /**
         * Stored as received; getBetToBetDelay scales it by 1000.
         */
        private int betToBetDelay;
        private boolean liveDelay;
        private boolean allowTranslation;

        @Override
        public boolean isBlocked() {
            return blocked;
        }

        @Override
        public boolean isLiveBlocked() {
            return liveBlocked;
        }

        @Override
        public boolean isBetBlocked() {
            return betBlocked;
        }

        @Override
        public boolean isTotoBlocked() {
            return totoBlocked;
        }

        @Override
        public boolean isPayBlocked() {
            return payBlocked;
        }

        @Override
        public boolean isMobileBlocked() {
            return mobileBlocked;
        }

        @Override
        public boolean isPhoneBlocked() {
            return phoneBlocked;
        }

        @Override
        public boolean isWinClientBlocked() {
            return winClientBlocked;
        }

        @Override
        public boolean isProtected() {
            return isProtected;
        }

        @Override
        public boolean isTestClient() {
            return testClient;
        }

        @Override
        public boolean isAllowCopyCoupon() {
            return allowCopyCoupon;
        }

        @Override
        public boolean isAllowOneClickBet() {
            return allowOneClickBet;
        }

        @Override
        public boolean isLiveDelay() {
            return liveDelay;
        }

        @Override
        public int getBetToBetDelay() {
            // E.g. a stored 3 returns 3000. Stored values above about 2.1 million overflow int.
            return betToBetDelay * 1000;
        }

        @Override
        public boolean isAllowTranslation() {
            return allowTranslation;
        }

        /**
         * True if any blocking flag, protected, testClient or liveDelay is set, or if any of the
         * three allow flags is false. With every field at its default false, the allow checks make
         * this true. betToBetDelay is not considered.
         */
        @Override
        public boolean hasRestrictions() {
            return isBlocked() ||
                    isLiveBlocked() ||
                    isBetBlocked() ||
                    isTotoBlocked() ||
                    isPayBlocked() ||
                    isMobileBlocked() ||
                    isPhoneBlocked() ||
                    isWinClientBlocked() ||
                    isProtected() ||
                    isTestClient() ||
                    !isAllowCopyCoupon() ||
                    !isAllowOneClickBet() ||
                    !isAllowTranslation() ||
                    isLiveDelay();
        }
    }
}
