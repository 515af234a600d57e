package com.elsaren.util.listeners;

/**
 * Interface definition for a callback to be invoked when match center is shown or hidden
 */
public interface MatchCenterCallback {
    void onMatchCenterShown();
    void onMatchCenterHidden();
}
