/*
 * Read-only accessors for a bet's displayed name, quote, registration and calculation times, win
 * sum and event type.
 */
package com.elsaren.ui.adapter.helper;

import com.elsaren.ui.fragment.helper.Detalizable;

public interface BetDetailizer {
    String retrieveName();

    Double retrieveQuote();

    String retrieveRegistrationTime();

    String retrieveCalcTime();

    Double retrieveWinSum();

    Detalizable.EventMeta.Type retrieveType();
}
