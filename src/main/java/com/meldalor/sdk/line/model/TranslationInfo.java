/*
 * Works out what kind of broadcast an event has from its list of translation provider ids. Both
 * constructors only store the list and create an empty MatchCenterInfo. The first query calls
 * retrieve once, which sets providerId and the match-center flag, and later calls reuse that
 * result. Example: [6, 3, 7] turns the match center on and leaves providerId 7, so isWeb, isVideo
 * and isOn are true and isStream is false.
 */
package com.meldalor.sdk.line.model;

import java.io.Serializable;
import java.util.List;

public class TranslationInfo implements Serializable {
    private List<Integer> providerIds;
    private boolean retrieved;
    private int providerId;
    private MatchCenterInfo matchCenterInfo;

    public TranslationInfo(QuotesResponse response) {
        matchCenterInfo = new MatchCenterInfo();
        // The list is read later, at the first query, so changes made to it before then still
        // count.
        providerIds = response.getTranslationProviders();
    }

    public TranslationInfo(Event event) {
        matchCenterInfo = new MatchCenterInfo();
        providerIds = event.getTranslationProviders();
    }

    public boolean isOn() {
        if (!retrieved)retrieve();
        // The match center does not count here: for [6] alone this returns false while
        // isMatchCenter returns true.
        return isRadio() || isStream() || isWeb();
    }

    public boolean isRadio() {
        if (!retrieved)retrieve();
        return providerId == 5;
    }

    public boolean isVideo() {
        if (!retrieved)retrieve();
        return isStream() || isWeb();
    }

    public boolean isStream() {
        if (!retrieved)retrieve();
        // Any nonzero id other than 5 and 7 counts as a stream, so ids not listed elsewhere land
        // here.
        return providerId != 0 && providerId != 5 && providerId != 7;
    }

    public boolean isMatchCenter() {
        if (!retrieved)retrieve();
        return matchCenterInfo.isOn;
    }

    public boolean isWeb() {
        if (!retrieved)retrieve();
        return providerId == 7;
    }

    public int getProviderId() {
        if (!retrieved)retrieve();
        return providerId;
    }

    // provider 6 only switches the match center on; any other id becomes the provider
    private void retrieve() {
        // A later id other than 6 overwrites an earlier one, so only the last counts. A null or
        // empty list leaves providerId at 0, and every check is then false.
        if (providerIds != null && !providerIds.isEmpty()) {
            for (int id : providerIds) {
                if (id == 6) matchCenterInfo.isOn = true;
                else providerId = id;
            }
        }
        retrieved = true;
    }

    public MatchCenterInfo getMatchCenterInfo() {
        return matchCenterInfo;
    }

    /**
     * A non-static inner class, so Java serialization of it also writes the enclosing
     * TranslationInfo. urls stays null until setUrls is called, and getUrl needs it; setUrls also
     * clears the error flag.
     */
    public class MatchCenterInfo implements Serializable {
        private List<String> urls;
        private boolean isOn, isError;

        public List<String> getUrls() {
            return urls;
        }

        public void setUrls(List<String> urls) {
            this.isError = false;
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
