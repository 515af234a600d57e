/*
 * Reports whether the fast-bet indicator and the options indicator are present.
 */
package com.elsaren.ui.fragment.helper;

public interface QuotesMenuAdjustable {
    boolean hasFastBetIndicator();
    boolean hasOptionsIndicator();
}
