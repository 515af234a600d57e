/*
 * Session data parsed from an authentication response and exposed through the SessionInfo
 * interface: client id, balance, language, currency, limit group, account flags and registration
 * details. The result string tells a newly created session apart from a session-info reply, and a
 * present deletedfsid marks a destroyed session. Nested classes map the currency, registration and
 * attribute objects of the response.
 */
package com.meldalor.sdk.auth.response;

import android.support.annotation.Nullable;

import com.meldalor.sdk.SessionInfo;
import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthInfo extends BaseJsAgentResponse implements SessionInfo {
    private long clientId;
    private String lang;
    private int limitGroup;
    private String result;
    private double saldo;
    /**
     * JSON names that differ from the Java names are mapped with SerializedName, so renaming these
     * fields does not change the wire format.
     */
    @SerializedName("deletedfsid")
    private String deletedFsid;
    private String fsid;
    @SerializedName("currency")
    private CurrencyInfo currencyInfo;
    @SerializedName("registration")
    private ClientInfo clientInfo;
    /**
     * Absent when the response has no attributes object. In that case getAttributes() returns null
     * and hasRestrictions() reports false.
     */
    private Attributes attributes;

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

    @Nullable
    @Override
    public Attributes getAttributes() {
        return attributes;
    }

    @Nullable
    @Override
    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    @Override
    public boolean hasRestrictions() {
        return attributes != null && attributes.hasRestrictions();
    }

    /**
     * Exact, case-sensitive comparison; any other result text, including null, gives false.
     */
    public boolean isSessionCreated() {
        return "session created".equals(result);
    }

    public boolean isSessionInfo() {
        return "session info".equals(result);
    }

    /**
     * Any non-null deletedfsid counts, even an empty string.
     */
    public boolean isSessionDestroyed() {
        return deletedFsid != null;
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
         * Mapped explicitly because "protected" is a Java keyword and cannot be a field name.
         */
        @SerializedName("protected")
        private boolean isProtected;
        private boolean testClient;
        private boolean allowCopyCoupon;
        private boolean allowOneClickBet;
        private boolean liveDelay;
        private int betToBetDelay;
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

        /**
         * Returns the stored value multiplied by 1000, so a stored 3 becomes 3000.
         */
        @Override
        public int getBetToBetDelay() {
            return betToBetDelay * 1000;
        }

        @Override
        public boolean isAllowTranslation() {
            return allowTranslation;
        }

        /**
         * True if any blocking flag, protected or test status is set, if live delay is on, or if
         * copying coupons, one-click bets or translation is not allowed. A boolean missing from
         * the JSON stays false, so a missing allow flag counts as a restriction. betToBetDelay is
         * not considered.
         */
        @Override
        public boolean hasRestrictions() {
            return isBlocked()
                    || isLiveBlocked()
                    || isBetBlocked()
                    || isTotoBlocked()
                    || isPayBlocked()
                    || isMobileBlocked()
                    || isPhoneBlocked()
                    || isWinClientBlocked()
                    || isProtected()
                    || isTestClient()
                    || !isAllowCopyCoupon()
                    || !isAllowOneClickBet()
                    || !isAllowTranslation()
                    || isLiveDelay();
        }
    }

    /**
     * Filled from the "currency" object of the response.
     */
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

    /**
     * Filled from the "registration" object of the response.
     */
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
}
