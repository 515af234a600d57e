/*
 * Works out broadcast availability from a list of provider ids, taken from either a quotes
 * response or an event. On first use, any query method runs retrieve once, which sets a single
 * provider id and a match-center flag. Radio, stream and web are then mutually exclusive readings
 * of that one id.
 */
package com.elsaren.model.line;

import com.elsaren.model.response.QuotesResponse;

import java.io.Serializable;
import java.util.List;

public class TranslationInfo implements Serializable {

    private int providerId;
    private boolean retrieved;
    private MatchCenterInfo matchCenterInfo = new MatchCenterInfo();
    private List<Integer> providerIds;

    public TranslationInfo(QuotesResponse response) {
        providerIds = response.getTranslationProviders();
    }

    public TranslationInfo(Event event) {
        providerIds = event.getTranslationProviders();
    }

    public boolean isOn() {
        if (!retrieved) {
            retrieve();
        }
        return isRadio() || isStream() || isWeb();
    }

    public boolean isRadio() {
        if (!retrieved) {
            retrieve();
        }
        return providerId == 5;
    }

    public boolean isVideo() {
        if (!retrieved) {
            retrieve();
        }
        return isStream() || isWeb();
    }

    public boolean isStream() {
        if (!retrieved) {
            retrieve();
        }
        // A providerId of 0 means no provider was found, so stream covers any non-zero id other
        // than 5 and 7.
        return providerId != 0 && providerId != 5 && providerId != 7;
    }

    public boolean isMatchCenter() {
        if (!retrieved) {
            retrieve();
        }
        return matchCenterInfo.isOn;
    }

    public boolean isWeb() {
        if (!retrieved) {
            retrieve();
        }
        return providerId == 7;
    }

    public int getProviderId() {
        if (!retrieved) {
            retrieve();
        }
        return providerId;
    }

    private void retrieve() {
        if (providerIds != null && !providerIds.isEmpty()) {
            // Id 6 only switches the match center on, and any other id overwrites providerId, so
            // the last id that is not 6 wins. For example, [3, 6, 7] gives providerId 7, isWeb
            // true, isStream false and isMatchCenter true.
            for (int providerId : providerIds) {
                if (providerId == 6) {
                    matchCenterInfo.isOn = true;
                }
                else {
                    this.providerId = providerId;
                }
            }
        }

        // The object is marked as retrieved even for a null or empty list, which leaves providerId
        // at 0 and every query false.
        retrieved = true;
    }

    /**
     * This getter does not run retrieve, so the holder's on flag is only set once one of the query
     * methods has been called.
     */
    public MatchCenterInfo getMatchCenterInfo() {
        return matchCenterInfo;
    }

    public class MatchCenterInfo implements Serializable {
        private boolean isOn;
        private boolean isError;
        private List<String> urls;

        public List<String> getUrls() {
            return urls;
        }

        public void setUrls(final List<String> urls) {
            isError = false;
            this.urls = urls;
        }

        public String getUrl(int position) {
             return urls.get(position);
        }

        public boolean isError() {
            return isError;
        }

        public void setError(boolean error) {
            isError = error;
        }
    }
}
